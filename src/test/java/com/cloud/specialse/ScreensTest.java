/*
 * Opens each secondary screen with a prepared backend and session, then checks what the screen
 * shows and what it writes back: stored preferences, result codes, and server state read through
 * the server calls. login saves the session from a real login reply. fill types into a form
 * layout's EditTexts by child position. row waits for a list to load before reading an item.
 * finished waits for an activity to finish after its background work.
 */
package com.cloud.specialse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.specialse.activity.*;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.utils.Update;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import leaf.mo.utils.AppTool;

import org.json.JSONObject;
import org.junit.Test;

public class ScreensTest extends AppCase {
	static final String P = "13900000001", O = "13900000002";

	ServersMessage m() {
		return app.getServersMsgInstance();
	}

	String login(String phone, String password) throws Exception {
		String json = m().sendLogin(phone, password);
		app.getUserPreferencesInstance().saveLogin(PubUtils.ResultJsonLoginInfo(json));
		return json;
	}

	/**
	 * texts[i] goes into the layout's i-th child, so the first texts.length children must be
	 * EditTexts, in form order.
	 */
	static void fill(Activity a, int id, String... texts) {
		for (int i = 0; i < texts.length; i++)
			((EditText) ((ViewGroup) a.findViewById(id)).getChildAt(i)).setText(texts[i]);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	void finished(final Activity a) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/**
	 * Lists fill in the background, so this polls until position i exists before reading the item.
	 */
	Object row(Activity a, final int i) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.lv_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > i;
			}
		});
		return list.getItemAtPosition(i);
	}

	@Test
	public void messageCenterListsMessagesAndClearsFlag() throws Exception {
		// Of two messages, the second is marked through its chat id. The center then lists it with
		// the marked suffix and clears the new-message flag.
		app.getSystemMsgInstance().addMsg("q1", "问一");
		app.getSystemMsgInstance().addMsg("q2", "问二");
		app.getSystemMsgInstance().updateMsg4ChatId("q2");
		app.getUserPreferencesInstance().setNewMessage(true);
		MessageCenterActivity a = open(MessageCenterActivity.class);
		assertEquals("问一", row(a, 0));
		assertEquals("问二（已抢答）", row(a, 1));
		assertFalse(app.getUserPreferencesInstance().getNewMessage());
	}

	@Test
	public void inviteCodeSubmitsOrSkips() throws Exception {
		backend.addExpert(O, "secret2", "李专家");
		login(O, "secret2");
		// Another expert's share code serves as a valid invite code.
		String code = new JSONObject(m().getShardCode()).getJSONObject("data").getString("code");
		loggedIn(P, "secret1", "王专家");
		InviteCodeActivity a = open(InviteCodeActivity.class);
		click(a, R.id.btn_skip);
		// Skipping gives 278 and a valid code gives 275. RegisterTest shows the register screen
		// mapping both to 262.
		assertEquals(278, shadowOf(a).getResultCode());
		a = open(InviteCodeActivity.class);
		EditText et = (EditText) a.findViewById(R.id.et_content);
		et.setText("bad");
		click(a, R.id.btn_send);
		toastAfter("邀请码无效");
		et.setText(code);
		click(a, R.id.btn_send);
		finished(a);
		assertEquals(275, shadowOf(a).getResultCode());
	}

	@Test
	public void certificationStepsOneAndTwo() throws Exception {
		// Registers P directly through the server calls and saves the session, so the confirm
		// screens have a user to certify.
		m().sendCode(P);
		app.getUserPreferencesInstance().saveLogin(PubUtils.ResultJsonRegisterInfo(m().sendRegister(P, "pw1234",
				backend.lastSms(P), "", "")));
		ConfirmOneActvitity one = open(ConfirmOneActvitity.class);
		click(one, R.id.btn_send);
		toastAfter("请完整填写信息");
		// Seven fields fill step one. Sending opens ConfirmTwoActivity, after which the login
		// reply's step and status read "1,0". After step two they become "11,0".
		fill(one, R.id.lyt_form, "王专家", "单位", "部门", "010", "110", "简介", "成果");
		click(one, R.id.btn_send);
		assertEquals("ConfirmTwoActivity", started(nextStarted()));
		assertTrue(one.isFinishing());
		assertEquals("1,0", PubUtils.JsonStepAndStatus(login(P, "pw1234")));
		ConfirmTwoActivity two = open(ConfirmTwoActivity.class);
		fill(two, R.id.lyt_form, "研究员", "D1");
		click(two, R.id.btn_send);
		toastAfter("您已认证完成，请耐心等待结果");
		assertTrue(two.isFinishing());
		assertEquals("11,0", PubUtils.JsonStepAndStatus(login(P, "pw1234")));
	}

	@Test
	public void settingsCheckForUpdateAndLogOut() throws Exception {
		SignInPreferences s = loggedIn(P, "secret1", "王专家");
		SettingActivity a = open(SettingActivity.class);
		// The flag is reset so the first check finds no newer version. Backend version 99 then
		// sets the flag and stores the version, description, force flag and download address in
		// the preferences.
		Update.needUpVersion = false;
		click(a, R.id.tv_update);
		toastAfter("当前已是最新版本");
		backend.setLatestVersion(99, "新版", true);
		click(a, R.id.tv_update);
		toastAfter("发现新版本，回到首页即可更新");
		assertTrue(Update.needUpVersion);
		assertEquals("99新版true", s.getCurrentVersionInside() + s.getUpdateDesc() + s.getForceUpdate());
		assertTrue(s.getDownloadURL().endsWith("/app.apk"));
		// Logout finishes settings with RESULT_OK, which MainTabsTest shows leads to the login
		// screen, and it clears the login state and uuid.
		click(a, R.id.tv_logout);
		finished(a);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertFalse(app.isLogin());
		assertEquals("", s.getUserUuid());
	}

	@Test
	public void profileSavesAndUploadsHeadImage() throws Exception {
		SignInPreferences s = loggedIn(P, "secret1", "王专家");
		PersionDataActivity a = open(PersionDataActivity.class);
		EditText name = (EditText) ((ViewGroup) a.findViewById(R.id.lyt_form)).getChildAt(0);
		assertEquals("王专家", name.getText().toString());
		fill(a, R.id.lyt_form, "李专家", "研究员");
		click(a, R.id.btn_send);
		toastAfter("保存成功");
		assertEquals("李专家研究员", s.getUserName() + s.getProfession());
		// The album button starts a picker with IS_PHOTO false. The test writes a two-byte
		// _temp.jpg into the disk cache directory for the result handler to upload, then waits
		// until the stored head image becomes the uploaded address.
		click(a, R.id.btn_album);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertFalse(pick.getBooleanExtra("IS_PHOTO", true));
		File head = new File(AppTool.getDiskCacheDir(app), "_temp.jpg");
		head.getParentFile().mkdirs();
		Files.write(head.toPath(), new byte[] { 1, 2 });
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return s.getHeadImg().startsWith("http://service.example/v1/files/");
			}
		});
		// The share data then carries the new head image and starts with the new name.
		JSONObject share = new JSONObject(m().getShardCode()).getJSONObject("data");
		assertEquals(s.getHeadImg(), share.getString("pic"));
		assertTrue(share.getString("content").startsWith("李专家"));
	}

	@Test
	public void wealthShowsPointsAndDetails() throws Exception {
		loggedIn(P, "secret1", "王专家");
		backend.addAnswer(P, backend.addQuestion("农户", "问"), "答");
		MyWealthActivity a = open(MyWealthActivity.class);
		// The one answer is listed as a detail row of 10 points and totalled as 10 in the header.
		assertTrue(row(a, 0).toString().startsWith("回答问题　10积分"));
		assertEquals("我的积分：10", ((TextView) a.findViewById(R.id.tv_text)).getText().toString());
	}

	@Test
	public void feedbackSendsAndHelpReturns294() throws Exception {
		loggedIn(P, "secret1", "王专家");
		FeedBackActivity f = open(FeedBackActivity.class);
		// Empty feedback is refused, and non-empty feedback is sent and finishes the screen. The
		// help screen's feedback link sets result 294, which MainTabsTest turns into a
		// FeedBackActivity start.
		click(f, R.id.btn_send);
		toastAfter("请输入反馈内容");
		((EditText) f.findViewById(R.id.et_content)).setText("建议");
		click(f, R.id.btn_send);
		toastAfter("感谢您的反馈");
		assertTrue(f.isFinishing());
		HelpActivity h = open(HelpActivity.class);
		click(h, R.id.tv_feedback);
		assertEquals(294, shadowOf(h).getResultCode());
	}

	@Test
	public void fastRegisterLinksAccount() throws Exception {
		backend.addExpert(P, "secret1", "王专家");
		// The extras mark a third-party link for id wx1. A wrong password toasts. The right one
		// logs in, opens home and returns 0x106, which is 262, after which wx1 logs in with "100".
		FastRegesterActivity a = open(FastRegesterActivity.class, new Intent().putExtra("third", 1)
				.putExtra("userId", "wx1").putExtra("account_type", "WX"));
		((EditText) a.findViewById(R.id.ed_username)).setText(P);
		EditText pw = (EditText) a.findViewById(R.id.ed_password);
		pw.setText("wrong1");
		click(a, R.id.btn_send);
		toastAfter("您输入的账号密码有误");
		pw.setText("secret1");
		click(a, R.id.btn_send);
		assertEquals("HomeActivity", started(nextStarted()));
		assertEquals(0x106, shadowOf(a).getResultCode());
		assertTrue(app.isLogin());
		assertEquals("王专家", app.getUserPreferencesInstance().getUserName());
		assertEquals("100", PubUtils.ResultJson(m().sendThridLogin("wx1", "WX", "n", "1")));
	}

	@Test
	public void questionShowsCountsAndComments() throws Exception {
		backend.addExpert(P, "secret1", "王专家");
		String q = backend.addQuestion("农户", "问");
		backend.addAnswer(P, q, "答");
		loggedIn(O, "secret2", "李专家");
		// O questions P's answer once. The counts in the header come from the intent extras, and
		// the first comment row starts with the name, the text and a newline.
		m().getAffirmativeNegative(q, "疑", "1");
		QuestionActivity a = open(QuestionActivity.class, new Intent().putExtra("id", q)
				.putExtra("affirmativeNum", "0").putExtra("negativeNum", "1"));
		assertEquals("赞同 0　质疑 1", ((TextView) a.findViewById(R.id.tv_text)).getText().toString());
		assertTrue(row(a, 0).toString().startsWith("李专家：疑\n"));
	}
}
