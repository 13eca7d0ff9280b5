/*
 * Checks how pushed new questions reach an expert on HomeActivity. push passes in a question id, a
 * text, a start time and a window, and a dialog titled with the pushed text appears when the
 * question falls inside its window. A grab that wins opens the chat with the pushed text. A grab
 * lost to another expert shows a toast and moves the same dialog on to the next queued question,
 * and closing the dialog clears both the pending keys and the message list. The last test drives
 * the application's pending-question map directly and counts the broadcasts it sends while
 * HomeActivity is resumed.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.specialse.activity.AnswerChatActivity;
import com.cloud.specialse.activity.HomeActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewQuestionTest extends AppCase {

	/**
	 * Each test runs as a logged-in expert.
	 */
	@Before
	public void logIn() throws Exception {
		loggedIn("13800000001", "secret1", "王专家");
	}

	/** The text of the new-question dialog while it shows, else null. */
	private static String shown() {
		// getLatestDialog keeps returning the last dialog after it is dismissed, so the isShowing
		// check makes a closed dialog count as null instead of reporting its old title.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.dialog_title)).getText().toString() : null;
	}

	private void waitShown(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(shown());
			}
		});
	}

	/**
	 * Size of the system message list held by the application.
	 */
	private int messages() {
		return app.getSystemMsgInstance().getMsgList().length();
	}

	@Test
	public void pushedQuestionShowsAndWonGrabOpensChat() throws Exception {
		String q = backend.addQuestion("李农户", "玉米斑点");
		open(HomeActivity.class);
		// A current timestamp with a 600-second window puts the question inside it. The dialog is
		// awaited because the push is not shown synchronously.
		push(q, "玉米叶片有斑点", System.currentTimeMillis(), 600);
		waitShown("玉米叶片有斑点");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_go).performClick();
		Intent i = nextStarted();
		assertEquals("AnswerChatActivity", started(i));
		assertEquals(q, i.getStringExtra("id"));
		// the pushed text, not the server's title: the chat list was handed over
		ListView list = open(AnswerChatActivity.class, i).findViewById(R.id.lv_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("玉米叶片有斑点", list.getAdapter().getItem(0));
		assertNull(shown());
		// After the winning grab the pending keys are empty, the stored message has state "1" and
		// the server reports step "2" for the question.
		assertTrue(app.getNewAnswerKey().isEmpty());
		assertEquals("1", app.getSystemMsgInstance().getMsgList().getJSONObject(0).getString("state"));
		assertEquals("2", app.getServersMsgInstance().getQuestionStep(q));
	}

	@Test
	public void grabLostToAnotherExpertOffersNextThenSkipEnds() throws Exception {
		backend.addExpert("13800000002", "secret2", "李专家");
		String q1 = backend.addQuestion("甲", "问题一"), q2 = backend.addQuestion("乙", "问题二");
		open(HomeActivity.class);
		push(q1, "问题一", System.currentTimeMillis(), 600);
		waitShown("问题一");
		// A second push while the first dialog shows is queued: even after the main looper is
		// idled, the dialog still shows the first question.
		push(q2, "问题二", System.currentTimeMillis(), 600);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("问题一", shown());
		// Another expert answers q1 before the go tap, so this expert's grab fails.
		backend.addAnswer("13800000002", q1, "我先抢到");
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialog_go).performClick();
		// The failed grab moves the same dialog to the queued question. One pending key and one
		// message remain, and the message's chatId is q2.
		waitShown("问题二");
		assertEquals("该问题已被其他专家抢答", ShadowToast.getTextOfLatestToast());
		assertEquals(1, app.getNewAnswerKey().size());
		assertEquals(q2, app.getSystemMsgInstance().getMsgList().getJSONObject(0).getString("chatId"));
		assertEquals(1, messages());
		// Closing the dialog drops all pending questions and messages and leaves q2 at step "1",
		// ungrabbed.
		d.findViewById(R.id.dialog_colse).performClick();
		assertNull(shown());
		assertTrue(app.getNewAnswerKey().isEmpty());
		assertEquals(0, messages());
		assertEquals("1", app.getServersMsgInstance().getQuestionStep(q2));
	}

	@Test
	public void onlyQuestionsInsideTheirWindowAreShown() throws Exception {
		long now = System.currentTimeMillis();
		// Windows are in seconds. Pushed 600000 ms ago with a 600-second window, q-old has just
		// expired. q-future starts 60 s ahead. Neither is shown or stored.
		push("q-old", "已过期", now - 600000, 600);
		push("q-future", "时间在后", now + 60000, 600);
		open(HomeActivity.class);
		assertNull(shown());
		assertTrue(app.getNewAnswerKey().isEmpty());
		assertEquals(0, messages());
		// Pushed 595000 ms ago, this one still has 5 s of its 600-second window, so it is shown.
		push("q-edge", "将到期", now - 595000, 600);
		waitShown("将到期");
	}

	/**
	 * Counts the intents with the "com.grow.home.chat.new" action that the application has
	 * broadcast so far.
	 */
	private int broadcasts() {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			n += "com.grow.home.chat.new".equals(i.getAction()) ? 1 : 0;
		return n;
	}

	@Test
	public void pendingQuestionsReplaceRemoveAndBroadcastOnlyWhileHomeListens() throws Exception {
		ArrayList<CloudChatMessageVO> a = new ArrayList<CloudChatMessageVO>(), b = new ArrayList<CloudChatMessageVO>();
		// Adding under an existing key replaces its list, so the second list added is the one
		// returned.
		app.addNewAnswer("1,q1,60", a);
		app.addNewAnswer("1,q1,60", b);
		assertSame(b, app.getNewAnswer("1,q1,60"));
		// Keys are whole strings, so these make four entries. Each removeNewAnswer4UUID("q2") call
		// removes one key whose middle field is q2: the first leaves 3 keys, and the second plus
		// removing "1,q1,60" leaves only the bare "q2" key, which the call does not match.
		app.addNewAnswer("2,q2,60", a);
		app.addNewAnswer("3,q2,60", a);
		app.addNewAnswer("q2", a);
		app.removeNewAnswer4UUID("q2");
		assertEquals(3, app.getNewAnswerKey().size());
		app.removeNewAnswer4UUID("q2");
		app.removeNewAnswer("1,q1,60");
		assertNull(app.getNewAnswer("1,q1,60"));
		assertEquals("[q2]", app.getNewAnswerKey().toString());
		// The no-argument removal clears every key. No add so far has broadcast, since no
		// HomeActivity was running.
		app.removeNewAnswer();
		assertTrue(app.getNewAnswerKey().isEmpty());
		assertEquals(0, broadcasts());

		// With HomeActivity set up and resumed, an add broadcasts once. After pause, a further add
		// does not.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		app.addNewAnswer("4,q3,60", a);
		assertEquals(1, broadcasts());
		home.pause();
		app.addNewAnswer("5,q4,60", a);
		assertEquals(1, broadcasts());
	}
}
