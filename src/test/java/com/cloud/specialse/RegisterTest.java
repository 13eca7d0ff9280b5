/*
 * Covers phone registration: the SMS code button and its 60-second countdown, field checks in
 * order, and where the register screen goes depending on the server's reply. registered is the
 * shared success path. It sends a code, registers with the SMS taken from the backend and expects
 * InviteCodeActivity to start. Child results are fed back through receiveResult, and in every case
 * checked here the screen passes 262 upward and finishes. Third-party sign-in either registers a
 * new phone or links an existing account, and the last test checks the click wiring set up by the
 * views' injection.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.specialse.activity.AlertActivity;
import com.cloud.specialse.activity.FastRegesterActivity;
import com.cloud.specialse.activity.InviteCodeActivity;
import com.cloud.specialse.activity.RegisterActivity;
import com.cloud.specialse.activity.RegisterUserDealActivity;
import com.cloud.specialse.activity.TempLoginActivity;
import com.cloud.specialse.activity.ThridLoginSucActivity;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;

import java.time.Duration;

import org.junit.Test;

public class RegisterTest extends AppCase {

	private static void text(RegisterActivity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private void sendCode(RegisterActivity a, String phone, String hint) throws Exception {
		text(a, R.id.phoneNum, phone);
		a.findViewById(R.id.sendMessage).performClick();
		toastAfter(hint);
	}

	/**
	 * Fills every field, sets the agreement checkbox and taps next. Callers then check the toast
	 * or the started screen.
	 */
	private void register(RegisterActivity a, String phone, String pw, String again, String code, boolean agree) {
		text(a, R.id.phoneNum, phone);
		text(a, R.id.passwrod, pw);
		text(a, R.id.password2, again);
		text(a, R.id.emailNum, code);
		((CheckBox) a.findViewById(R.id.check_tiaokuan)).setChecked(agree);
		a.findViewById(R.id.register_next).performClick();
	}

	/** Registers the phone through the screen opened with the intent; returns the screen, invite code started. */
	private RegisterActivity registered(Intent intent, String phone) throws Exception {
		// The intent can carry extras, such as the third-party ones handed over by
		// ThridLoginSucActivity.
		RegisterActivity a = open(RegisterActivity.class, intent);
		sendCode(a, phone, "验证码已下发");
		register(a, phone, "secret8", "secret8", backend.lastSms(phone), true);
		assertEquals("InviteCodeActivity", started(nextStarted()));
		return a;
	}

	@Test
	public void registerSendsCodeStoresUserAndPassesInviteResultBack() throws Exception {
		// The quick-register link on the login screen supplies the intent the register screen is
		// opened with.
		open(TempLoginActivity.class).findViewById(R.id.quickregister).performClick();
		Intent intent = nextStarted();
		RegisterActivity a = open(RegisterActivity.class, intent);
		// The agreement text opens RegisterUserDealActivity, and its back image finishes it.
		a.findViewById(R.id.txt_tiaokuan).performClick();
		RegisterUserDealActivity deal = open(RegisterUserDealActivity.class, nextStarted());
		deal.findViewById(R.id.backImg).performClick();
		assertTrue(deal.isFinishing());

		// An empty phone, then the seven-digit 2380000, are refused before a valid phone gets a
		// code.
		sendCode(a, "", "请输入手机号");
		sendCode(a, "2380000", "请输入正确的手机号");
		sendCode(a, "13800000008", "验证码已下发");
		TextView send = a.findViewById(R.id.sendMessage);
		// After sending, the button is disabled and counts down from 60. It may already read 59 if
		// a tick has passed. After the looper is idled for 61 s it is clickable again with empty
		// text.
		assertFalse(send.isClickable());
		assertTrue(send.getText().toString().matches("59|60"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(send.isClickable());
		assertEquals("", send.getText().toString());

		register(a, "13800000008", "secret8", "secret8", backend.lastSms("13800000008"), true);
		Intent invite = nextStarted();
		assertEquals("InviteCodeActivity", started(invite));
		// A successful registration stores the phone and a non-empty user uuid in the preferences
		// before the invite step.
		assertEquals("13800000008", app.getUserPreferencesInstance().getPhoneNo());
		assertFalse(app.getUserPreferencesInstance().getUserUuid().isEmpty());
		InviteCodeActivity code = open(InviteCodeActivity.class, invite);
		code.findViewById(R.id.btn_skip).performClick();
		// Skipping the invite code sets a result (278 in ScreensTest), which the register screen
		// turns into 262 before it finishes.
		shadowOf(a).receiveResult(invite, shadowOf(code).getResultCode(), null);
		assertEquals(262, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void registerRefusesBadFieldsAndShowsServerMessage() throws Exception {
		backend.addExpert("13800000009", "secret9", "郑专家");
		RegisterActivity a = open(RegisterActivity.class);
		// An already registered phone gets the server's message instead of a code.
		sendCode(a, "13800000009", "该账号已被注册");
		// Fields are checked in this order: phone, phone format, password length, matching
		// passwords, code, agreement. Only after all of them pass does the server reject code "1".
		register(a, "", "secret8", "secret8", "1", true);
		toastAfter("");
		register(a, "2380000000", "secret8", "secret8", "1", true);
		toastAfter("请输入正确的手机号");
		register(a, "13800000010", "12345", "12345", "1", true);
		toastAfter("请输入6到16位的有效密码");
		register(a, "13800000010", "secret8", "secret7", "1", true);
		toastAfter("两次的密码输入不一致");
		register(a, "13800000010", "secret8", "secret8", "", true);
		toastAfter("");
		register(a, "13800000010", "secret8", "secret8", "1", false);
		toastAfter("请阅读协议,并同意!");
		register(a, "13800000010", "secret8", "secret8", "1", true);
		toastAfter("验证码错误");
	}

	@Test
	public void registerAgainRoutesByCertificationStep() throws Exception {
		RegisterActivity first = registered(new Intent(), "13800000011");
		// Returning 275, the code for a submitted invite code, also yields 262.
		shadowOf(first).receiveResult(new Intent(first, InviteCodeActivity.class), 275, null);
		assertEquals(262, shadowOf(first).getResultCode());

		// the same phone, password and code again: 300 with the expert's step
		String sms = backend.lastSms("13800000011");
		RegisterActivity a = open(RegisterActivity.class);
		register(a, "13800000011", "secret8", "secret8", sms, true);
		// Registering an existing phone again routes by its certification step. With no info sent
		// yet it opens ConfirmOneActvitity and finishes.
		assertEquals("ConfirmOneActvitity", started(nextStarted()));
		assertTrue(a.isFinishing());
		ServersMessage sm = app.getServersMsgInstance();
		// After step-one info the same registration opens ConfirmTwoActivity, flagged as coming
		// from register. After step two it only shows the waiting toast and finishes.
		sm.sendInfo("钱", "农科院", "植保", "010", "1101", "", "");
		register(open(RegisterActivity.class), "13800000011", "secret8", "secret8", sms, true);
		Intent two = nextStarted();
		assertEquals("ConfirmTwoActivity", started(two));
		assertTrue(two.getBooleanExtra("isFromRegister", false));
		sm.sendInfo2("植保", "A1");
		a = open(RegisterActivity.class);
		register(a, "13800000011", "secret8", "secret8", sms, true);
		toastAfter("您的账户已认证，请您等待审核结果");
		assertTrue(a.isFinishing());
	}

	@Test
	public void thirdPartyRegistersOrLinksAndPassesResultBack() throws Exception {
		ThridLoginSucActivity t = open(ThridLoginSucActivity.class,
				new Intent().putExtra("userId", "wx01").putExtra("account_type", "2"));
		// The third-party register button opens RegisterActivity. The phone registered through it
		// is bound to wx01, whose login then answers "300", the same code a just-registered
		// account gets before approval in ServerCallsTest.
		t.findViewById(R.id.register).performClick();
		Intent reg = nextStarted();
		assertEquals("RegisterActivity", started(reg));
		registered(reg, "13800000012");
		ServersMessage sm = app.getServersMsgInstance();
		assertEquals("300", PubUtils.ResultJson(sm.sendThridLogin("wx01", "2", "", "")));

		backend.addExpert("13800000013", "secret3", "孙专家");
		t = open(ThridLoginSucActivity.class, new Intent().putExtra("userId", "wx02").putExtra("account_type", "2"));
		// Linking an existing expert logs in and opens HomeActivity, and afterwards wx02 logs in
		// with "100". The link screen's result reaches the third-party screen as 262.
		t.findViewById(R.id.relevance).performClick();
		Intent link = nextStarted();
		FastRegesterActivity f = open(FastRegesterActivity.class, link);
		((EditText) f.findViewById(R.id.ed_username)).setText("13800000013");
		((EditText) f.findViewById(R.id.ed_password)).setText("secret3");
		f.findViewById(R.id.btn_send).performClick();
		assertEquals("HomeActivity", started(nextStarted()));
		assertTrue(app.getUserPreferencesInstance().getLoginState());
		assertEquals("100", PubUtils.ResultJson(sm.sendThridLogin("wx02", "2", "", "")));
		shadowOf(t).receiveResult(link, shadowOf(f).getResultCode(), null);
		assertEquals(262, shadowOf(t).getResultCode());
		assertTrue(t.isFinishing());
	}

	@Test
	public void injectionWiresClickMethodsWhateverTheFieldType() throws Exception {
		// register_main's field is typed RegisterActivity, so it stays null, yet its click reaches click(View)
		assertTrue(open(RegisterActivity.class).findViewById(R.id.register_main).performClick());
		// AlertActivity names click="click" but has no such method: no click listener, the checked listener stores
		AlertActivity a = open(AlertActivity.class);
		SignInPreferences s = app.getUserPreferencesInstance();
		assertFalse(a.findViewById(R.id.togBtn_expertsRespond).performClick());
		assertFalse(a.findViewById(R.id.togBtn_messageNotice).performClick());
		assertFalse(s.getExpertsRespond());
		assertFalse(s.getSystemRespond());
	}
}
