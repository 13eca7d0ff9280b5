package com.cloud.specialse;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.DistributeChatMessageService;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

/**
 * Shared set-up: the stand-in backend, the app, and waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected StubBackend backend;
	protected GrowApplication app;

	@Before
	public void startBackend() {
		backend = StubBackend.start();
		backend.reset();
		app = (GrowApplication) RuntimeEnvironment.getApplication();
	}

	/** Puts a handler in front of the stand-in's http and https servers, for replies it never gives; undone after the test. */
	protected void frontBackend(HttpHandler handler) {
		for (HttpServer http : (HttpServer[]) System.getProperties().get("backend.servers")) {
			http.removeContext("/");
			http.createContext("/", handler);
		}
	}

	/** Puts in front of the stand-in a server that answers every call with this reply. */
	protected void frontBackend(final String reply) {
		frontBackend(new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				byte[] b = reply.getBytes(UTF_8);
				x.sendResponseHeaders(200, b.length);
				x.getResponseBody().write(b);
				x.close();
			}
		});
	}

	@After
	public void restoreBackend() {
		StubBackend.start();
	}

	/** Idles the main looper until the condition holds (background threads post back to it). */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("condition not met in 10 s");
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
	}

	protected <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent());
	}

	/** The next screen the app started, waiting for it; its component class name. */
	protected Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	protected static String started(Intent intent) {
		return intent.getComponent().getShortClassName().replace(".activity.", "");
	}

	protected String toastAfter(final String expected) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		return expected;
	}

	/** An approved expert logged in the way the login screen stores it. */
	protected SignInPreferences loggedIn(String phone, String password, String name) throws Exception {
		backend.addExpert(phone, password, name);
		String json = ((ServersMessage) app.getServersMsgInstance()).sendLogin(phone, password);
		SignInPreferences s = app.getUserPreferencesInstance();
		s.saveLogin(PubUtils.ResultJsonLoginInfo(json));
		s.setLoginState(true);
		return s;
	}

	/** A new question pushed by the chat service, as the service receives it. */
	protected void push(String questionUUID, String content, long createMillis, int validSeconds) {
		shadowOf(app).clearStartedServices();
		app.startNewMessageService("{\"questionUUID\":\"" + questionUUID + "\",\"content\":\"" + content
				+ "\",\"createTime\":\"" + createMillis + "\",\"validTime\":\"" + validSeconds + "\"}");
		Robolectric.buildService(DistributeChatMessageService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
	}
}
