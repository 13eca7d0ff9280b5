/*
 * Robolectric tests of the app's question lists: questions the expert agreed with or queried,
 * their answers that others queried, their own questions by status, and the review flow. judged()
 * seeds the StubBackend with answered questions and judges them through the app's ServersMessage.
 * rows() polls until an adapter holds a given count, and more() forces the load-more check. page()
 * and refresh() put one fixed page in front of the backend and refresh the list through its
 * header. In the paged lists, position 0 is that header, so counts are one above the number of
 * questions.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.specialse.activity.AgreeQuestionActivity;
import com.cloud.specialse.activity.AnswerChatActivity;
import com.cloud.specialse.activity.MainActivity;
import com.cloud.specialse.activity.QuestionActivity;
import com.cloud.specialse.activity.ReviewActivity;
import com.cloud.specialse.activity.StartedReviewActivity;
import com.cloud.specialse.bean.AgreeOrQueryQuestionBean;
import com.cloud.specialse.bean.MyQuestionBean;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;

import java.util.concurrent.Callable;

import backend.StubBackend;

import leaf.mo.extend.view.ListView.ExtendListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ListsTest extends AppCase {
	static final String ME = "13800000031", OTHER = "13800000032", PW = "secret3";

	ServersMessage msg() {
		return (ServersMessage) app.getServersMsgInstance();
	}

	/** n questions answered by answerer, each judged through the app by judge (logged in) unless suggest is null. */
	String[] judged(String answerer, String judge, int n, String suggest) throws Exception {
		// The answerer gets the same password, because loggedIn creates the judge. ids[n-1] is
		// added last, and the lists tested show it first.
		backend.addExpert(answerer, PW, "李专家");
		loggedIn(judge, PW, "王专家");
		String[] ids = new String[n];
		for (int i = 0; i < n; i++) {
			ids[i] = backend.addQuestion("农户", "问题" + i);
			backend.addAnswer(answerer, ids[i], "回答" + i);
			// Records the logged-in judge's verdict: "0" lands in the agreed list and "1" in the
			// queried one.
			if (suggest != null)
				msg().getAffirmativeNegative(ids[i], "意见" + i, suggest);
		}
		return ids;
	}

	void rows(final ListView list, final int n) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// An adapter is set only once data arrives, and an empty reply leaves none, so it
				// is null-checked first.
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
	}

	/** Scrolls to the end and lets the list settle there, as a user's fling does, then load-more fires. */
	void more(ExtendListView list) {
		// Idling first lets pending pages land. Selecting the last row, then measuring and laying
		// out at the current size, moves the visible rows to the end. State 0 is
		// SCROLL_STATE_IDLE, which starts the list's load-more check.
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(list.getCount() - 1);
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		list.onScrollStateChanged(list, 0);
	}

	/** Puts in front of the stand-in a server that answers every call with this page, of two pages. */
	void page(final String index, final String rows) {
		// totalPages is 2, so index "1" is a first page and "2" the last. rows is spliced into the
		// array as is, so "" gives a page with no rows.
		frontBackend("{\"code\":\"100\",\"data\":{\"pageIndex\":\"" + index + "\",\"totalPages\":\"2\",\"pageDatas\":["
				+ rows + "]}}");
	}

	/** Taps the header to refresh and waits until the header is back at rest. */
	void refresh(final ListView list) throws Exception {
		// A header view from getView(0, ...) starts the refresh when clicked. The wait then builds
		// fresh header views until the text is back at its resting prompt.
		list.getAdapter().getView(0, null, list).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "下拉或点击刷新".equals(((TextView) list.getAdapter().getView(0, null, list)).getText());
			}
		});
	}

	@Test
	public void agreedListPagesRefreshesAndOpensQuestion() throws Exception {
		// Twelve agreed questions arrive ten per page: the first page plus the header is 11 rows,
		// and the second page adds two for 13.
		String[] ids = judged(OTHER, ME, 12, "0");
		AgreeQuestionActivity a = open(AgreeQuestionActivity.class, new Intent().putExtra("suggest", "0"));
		ExtendListView list = a.findViewById(R.id.list_agree);
		rows(list, 11);
		assertEquals("我赞同的问题", ((TextView) a.findViewById(R.id.headText)).getText().toString());
		// Position 1 is the newest question, ids[11], so its id and suggest value go to
		// QuestionActivity.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent q = nextStarted();
		assertEquals("QuestionActivity", started(q));
		assertEquals(ids[11], q.getStringExtra("id"));
		assertEquals("0", q.getStringExtra("suggest"));
		QuestionActivity qa = open(QuestionActivity.class, q);
		assertEquals("赞同 1　质疑 0", ((TextView) qa.findViewById(R.id.tv_text)).getText().toString());

		// The second page appends the oldest question, 问题0, at position 12.
		more(list);
		rows(list, 13);
		assertEquals("问题0", ((AgreeOrQueryQuestionBean) list.getItemAtPosition(12)).getFrameTitle());
		// Loading past the last page only toasts and leaves the 13 rows.
		more(list);
		toastAfter("已经是最后一页");
		assertEquals(13, list.getCount());

		String n = backend.addQuestion("农户", "新问题");
		backend.addAnswer(OTHER, n, "答");
		msg().getAffirmativeNegative(n, "", "0");
		// Tapping the header reloads the first page, back to 11 rows with the newly judged
		// question on top.
		list.getAdapter().getView(0, null, list).performClick();
		rows(list, 11);
		assertEquals("新问题", ((AgreeOrQueryQuestionBean) list.getItemAtPosition(1)).getFrameTitle());
		// An empty first page on refresh is expected to toast that there are no questions.
		page("1", "");
		refresh(list);
		toastAfter("暂时没有相关问题");
	}

	@Test
	public void queriedAnswersOpenTheQueries() throws Exception {
		String[] ids = judged(ME, OTHER, 1, "1");
		// ME's login is stored again after judged() logged in OTHER, so the review list is fetched
		// for ME.
		app.getUserPreferencesInstance().saveLogin(PubUtils.ResultJsonLoginInfo(msg().sendLogin(ME, PW)));
		ReviewActivity r = open(ReviewActivity.class);
		ListView list = r.findViewById(R.id.list_review);
		// The header plus ME's one queried answer.
		rows(list, 2);
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent q = nextStarted();
		assertEquals(ids[0], q.getStringExtra("id"));
		assertEquals("1", q.getStringExtra("negativeNum"));
		ListView comments = open(QuestionActivity.class, q).findViewById(R.id.lv_list);
		rows(comments, 1);
		// The comment row begins with the judge's name, then the query text.
		assertTrue(comments.getItemAtPosition(0).toString().startsWith("王专家：意见0"));
		page("1", "");
		refresh(list);
	}

	@Test
	public void myQuestionsFilterPageAndOpenTheChat() throws Exception {
		loggedIn(ME, PW, "王专家");
		// Eleven grabbed questions wait for a reply: ten plus the header give 11 rows, and
		// load-more brings the eleventh for 12.
		for (int i = 0; i < 11; i++)
			msg().submitGrab(backend.addQuestion("农户", "待回复" + i));
		// One answered question and one answered then closed fill the other two tabs.
		String r = backend.addQuestion("农户", "已回复问题"), c = backend.addQuestion("农户", "已关闭问题");
		backend.addAnswer(ME, r, "多浇水");
		backend.addAnswer(ME, c, "好");
		backend.closeQuestion(c);
		ActivityController<MainActivity> tabs = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("selectNum", "1")).setup();
		MainActivity m = tabs.get();
		ExtendListView list = m.findViewById(R.id.list_question);
		rows(list, 11);
		more(list);
		rows(list, 12);
		// Resuming reloads the first page, dropping back from 12 rows to 11.
		tabs.pause().resume();
		rows(list, 11);
		more(list);
		rows(list, 12);
		more(list);
		toastAfter("已经是最后一页");
		// a tab tap answered by a late second page
		page("2", "{\"title\":\"迟到的\"}");
		m.findViewById(R.id.rdBtn_hasreply).performClick();
		rows(list, 2);
		// Removes the front server again, as AppCase does after each test.
		StubBackend.start();
		m.findViewById(R.id.rdBtn_close).performClick();
		rows(list, 2);
		assertEquals("已关闭问题", ((MyQuestionBean) list.getItemAtPosition(1)).getTitle());
		m.findViewById(R.id.rdBtn_hasreply).performClick();
		rows(list, 2);
		page("1", "");
		refresh(list);
		StubBackend.start();
		// The replied question opens the chat with its id, status 2 and inFlag 80.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent chat = nextStarted();
		assertEquals(r, chat.getStringExtra("id"));
		assertEquals(2, chat.getIntExtra("status", 0));
		assertEquals(80, chat.getIntExtra("inFlag", 0));
		AnswerChatActivity a = open(AnswerChatActivity.class, chat);
		ListView history = a.findViewById(R.id.lv_list);
		// The history holds two rows, with the stored answer at position 1.
		rows(history, 2);
		assertEquals("多浇水", history.getItemAtPosition(1));
		((EditText) a.findViewById(R.id.et_content)).setText("再补充");
		// Sending adds a third row, and the backend keeps the text as chat message index 2.
		a.findViewById(R.id.btn_send).performClick();
		rows(history, 3);
		assertEquals("再补充", msg().getFirstChatMessge(r).get(2).getMsgStr());
	}

	@Test
	public void reviewsOpenTheirListsAndReviewEachQuestion() throws Exception {
		// Two answers by OTHER are left unjudged for ME to review.
		String[] ids = judged(OTHER, ME, 2, null);
		MainActivity m = open(MainActivity.class, new Intent().putExtra("selectNum", "2"));
		// The agree and query buttons open AgreeQuestionActivity with suggest "0" and "1"; the
		// review button opens ReviewActivity.
		m.findViewById(R.id.btn_agree).performClick();
		assertEquals("0", nextStarted().getStringExtra("suggest"));
		m.findViewById(R.id.btn_query).performClick();
		Intent q = nextStarted();
		assertEquals("AgreeQuestionActivity", started(q));
		assertEquals("1", q.getStringExtra("suggest"));
		m.findViewById(R.id.btn_review).performClick();
		assertEquals("ReviewActivity", started(nextStarted()));
		m.findViewById(R.id.start_review).performClick();
		Intent s = nextStarted();
		final StartedReviewActivity r = open(StartedReviewActivity.class, s);
		final TextView tv = r.findViewById(R.id.tv_text);
		// Review starts with the newer question, with the question and the answer separated by a
		// blank line.
		assertEquals("问题：问题1\n\n专家回答：回答1", tv.getText().toString());
		// Agreeing loads the next question, 问题0.
		r.findViewById(R.id.btn_agree).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tv.getText().toString().startsWith("问题：问题0");
			}
		});
		((EditText) r.findViewById(R.id.et_content)).setText("不对");
		// Querying with text on the last question finishes the screen with result code 1.
		r.findViewById(R.id.btn_query).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return r.isFinishing();
			}
		});
		assertEquals(1, shadowOf(r).getResultCode());
		// The backend now lists ids[1] as agreed, and the queries on ids[0] hold the typed text.
		assertTrue(msg().sendAgreeOrQuery("0", "1").contains(ids[1]));
		assertTrue(msg().sendNegative(ids[0], "1").contains("不对"));
		// Result 1 back on the main screen shows the done dialog. Once it is closed, starting
		// review with nothing left is expected to show another one.
		shadowOf(m).receiveResult(s, 1, null);
		final Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done.isShowing());
		done.findViewById(R.id.dialog_empty_sure).performClick();
		assertFalse(done.isShowing());
		m.findViewById(R.id.start_review).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != done && ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@Test
	public void emptyListsShowNoRows() throws Exception {
		loggedIn(ME, PW, "王专家");
		open(ReviewActivity.class);
		// With nothing queried, the review screen only toasts.
		toastAfter("暂时没有被质疑的问题");
		AgreeQuestionActivity a = open(AgreeQuestionActivity.class, new Intent().putExtra("suggest", "1"));
		assertEquals("我质疑的问题", ((TextView) a.findViewById(R.id.headText)).getText().toString());
		// Once the latest dialog closes, the empty queried list still has no adapter.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertNull(((ListView) a.findViewById(R.id.list_agree)).getAdapter());
	}
}
