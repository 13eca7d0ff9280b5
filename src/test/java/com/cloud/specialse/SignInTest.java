/*
 * Tests of how the app signs in. A handler placed in front of the backend counts the requests
 * whose path ends in /sign/expert, and while down is set it answers those requests with a 500 and
 * passes all other requests through. idleNet drains the sign-in thread, so the counts are final
 * before the assertions read them. chatLogins counts the log lines for a chat login of the current
 * user. Together these check the single sign-in per run, the retry limit, and the state a login
 * conflict clears.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.cloud.app.control.CloudManager;
import com.cloud.specialse.control.assist.NetAccessThread;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

public class SignInTest extends AppCase {
	/**
	 * Atomic, because the HTTP server's thread increments the count while the test thread reads
	 * it.
	 */
	private final AtomicInteger signIns = new AtomicInteger();
	/**
	 * Volatile, because the test thread sets the flag and the server thread reads it.
	 */
	private volatile boolean down;
	private SignInPreferences s;

	/** Counts the sign-in requests in front of the stand-in; while down they get a 500. */
	@Before
	public void countSignIns() throws Exception {
		// Kept, so that the tests can read the user's uuid and answer time after the app has
		// changed them.
		s = loggedIn("13800000001", "secret1", "王专家");
		frontBackend(new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				boolean sign = x.getRequestURI().getPath().endsWith("/sign/expert");
				if (sign)
					signIns.incrementAndGet();
				if (sign && down) {
					// A length of -1 sends the 500 with no body.
					x.sendResponseHeaders(500, -1);
					x.close();
				} else
					backend.handle(x);
			}
		});
	}

	/** Waits until the sign-in thread has run all it was given, and what that queued. */
	private void idleNet() throws Exception {
		for (int k = 0; k < 2; k++) {
			final CountDownLatch done = new CountDownLatch(1);
			NetAccessThread.getInstance().startThread(new Runnable() {
				public void run() {
					done.countDown();
				}
			});
			// Each round waits at most ten seconds; a stuck thread fails the test here rather than
			// hanging it.
			assertTrue(done.await(10, TimeUnit.SECONDS));
		}
	}

	private int chatLogins() {
		int n = 0;
		for (ShadowLog.LogItem l : ShadowLog.getLogs())
			n += l.msg.equals("chat SDK stand-in: login " + s.getUserUuid()) ? 1 : 0;
		return n;
	}

	@Test
	public void signInOncePerRunThenChatLogin() throws Exception {
		app.signIn();
		// The second call must not send a second request: only one sign-in request goes out per
		// run.
		app.signIn();
		idleNet();
		assertEquals(1, signIns.get());
		assertEquals(1, chatLogins());
		assertTrue(app.isLogin());
	}

	@Test
	public void failedSignInRetriesThreeTimesOnly() throws Exception {
		// Every sign-in now fails: the first try plus three retries gives four requests.
		down = true;
		app.signIn();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the fourth request; the later idleNet and the assertion that follows
				// then show that no fifth request was sent.
				return signIns.get() == 4;
			}
		});
		idleNet();
		assertEquals(4, signIns.get());
		assertEquals(0, chatLogins());
		// Failed sign-ins do not log the user out, and without a successful sign-in the chat login
		// is never made.
		assertTrue(app.isLogin());
	}

	@Test
	public void loginConflictLogsOutClearsStateAndOpensLogin() throws Exception {
		app.getServersMsgInstance().sendLogin("13800000001", "secret1");
		s.setAnswerContinueTime(300);
		// This sets up notice 105, which must be present before the sign-in and gone after the
		// conflict.
		push(backend.addQuestion("甲", "问题"), "问题", System.currentTimeMillis(), 600);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// the chat service's notices: 101 for a chat, 102 for system messages
		nm.notify(101, new Notification());
		nm.notify(102, new Notification());
		ShadowNotificationManager n = shadowOf(nm);
		assertNotNull(n.getNotification(105));
		app.signIn();
		// Waits for the login-conflict text to be shown.
		toastAfter(CloudManager.getInstance().getLoginConflict());
		Intent i = nextStarted();
		assertEquals("TempLoginActivity", started(i));
		// The login screen is told by this flag that it was opened by a logout.
		assertTrue(i.getBooleanExtra("IS_LOGIN_OUT", false));
		assertFalse(app.isLogin());
		assertEquals("", s.getUserUuid());
		assertEquals(0, s.getAnswerContinueTime());
		// The conflict empties the user's uuid, the answer time and the stored system messages.
		assertEquals(0, app.getSystemMsgInstance().getMsgList().length());
		assertNull(n.getNotification(102));
		assertNull(n.getNotification(105));
		// 101 belongs to no open chat, so it stays
		assertNotNull(n.getNotification(101));
		idleNet();
		// The conflict does not trigger retries: exactly one sign-in request was sent.
		assertEquals(1, signIns.get());
	}
}
