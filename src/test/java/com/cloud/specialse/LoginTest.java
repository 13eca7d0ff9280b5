/*
 * Robolectric tests of the login screen against the StubBackend. login() opens TempLoginActivity,
 * fills in the phone and password, and taps the button. Each test then waits for the screen the
 * app starts or the toast it shows. The tests cover a good login and the skip when a login is
 * already stored, the local checks on the entries, and how reply codes route an expert still in
 * certification or show the server's message.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cloud.specialse.activity.TempLoginActivity;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;

import org.junit.Test;

public class LoginTest extends AppCase {

	private TempLoginActivity login(String phone, String password) {
		TempLoginActivity a = open(TempLoginActivity.class);
		((EditText) a.findViewById(R.id.ed_username)).setText(phone);
		((EditText) a.findViewById(R.id.ed_password)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	@Test
	public void loginStoresUserAndOpensHomeThenSkipsLogin() throws Exception {
		String uuid = backend.addExpert("13800000002", "secret2", "李专家");
		// the password's hash goes to the stand-in over TLS only
		final boolean[] tls = new boolean[1];
		// Wraps the backend's own handler, so every request still gets its usual reply; the
		// wrapper only notes whether the login call came over HTTPS.
		frontBackend(new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				if (x.getRequestURI().getPath().endsWith("/expert/login"))
					tls[0] = x instanceof HttpsExchange;
				backend.handle(x);
			}
		});
		TempLoginActivity a = login("13800000002", "secret2");
		assertEquals("HomeActivity", started(nextStarted()));
		assertTrue(tls[0]);
		assertTrue(a.isFinishing());
		SignInPreferences s = app.getUserPreferencesInstance();
		assertTrue(s.getLoginState());
		assertEquals(uuid, s.getUserUuid());
		assertEquals("李专家", s.getUserName());
		// With the login state stored, opening the login screen again finishes it at once and goes
		// home.
		assertTrue(open(TempLoginActivity.class).isFinishing());
		assertEquals("HomeActivity", started(nextStarted()));
	}

	@Test
	public void badEntriesAreRefusedBeforeAnyRequest() throws Exception {
		// Entries are refused in turn: empty name, empty password, fewer than six characters, the
		// rejected number 23800000002, and finally no connectivity.
		login("", "secret2");
		toastAfter("用户名不能为空");
		login("13800000002", "");
		toastAfter("密码不能为空");
		login("13800000002", "12345");
		toastAfter("请输入6位以上密码");
		login("23800000002", "secret2");
		toastAfter("请输入正确的手机号");
		app.hasConnectivity = false;
		login("13800000002", "secret2");
		toastAfter("网络没有连接,请连接后重试");
	}

	@Test
	public void replyCodesWrongPasswordUncertifiedStepsAndServerMessage() throws Exception {
		backend.addExpert("13800000003", "secret3", "张专家");
		// A wrong password only toasts and stores no login state.
		login("13800000003", "secret9");
		toastAfter("您输入的账号密码有误");
		assertFalse(app.getUserPreferencesInstance().getLoginState());

		// an uncertified expert: registered (step 0), then through certification steps 1 and 11
		ServersMessage sm = app.getServersMsgInstance();
		// The SMS code is read back from the backend to complete registration.
		sm.sendCode("13800000004");
		sm.sendRegister("13800000004", "secret4", backend.lastSms("13800000004"), "", "");
		login("13800000004", "secret4");
		assertEquals("ConfirmOneActvitity", started(nextStarted()));
		assertFalse(app.getUserPreferencesInstance().getLoginState());
		// ResultJson yields the reply's code, and 100 is expected after the first certification
		// step.
		assertEquals("100", PubUtils.ResultJson(sm.sendInfo("赵", "农科院", "植保", "010", "1101", "", "")));
		login("13800000004", "secret4");
		assertEquals("ConfirmTwoActivity", started(nextStarted()));
		sm.sendInfo2("植保", "A1");
		login("13800000004", "secret4");
		// After the second step, login only asks the expert to wait for the result.
		toastAfter("您已认证完成，请耐心等待结果");

		// the stand-in never fails a login otherwise, so a server answering 105 is put in front of it
		frontBackend("{\"code\":\"105\",\"data\":{\"msg\":\"系统维护中\"}}");
		// The message inside the 105 reply is shown as the toast.
		login("13800000003", "secret3");
		toastAfter("系统维护中");
	}
}
