/*
 * Checks password recovery from the login dialog and the change-password screen. Each validation
 * toast is asserted in order, then the outcome is confirmed by logging in through the server
 * calls. loginCode keeps only the reply's result code: "100" for a successful login and "102" for
 * a rejected password in these tests.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.cloud.specialse.activity.ChangePasswordAcitivity;
import com.cloud.specialse.activity.TempLoginActivity;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PasswordTest extends AppCase {

	private String loginCode(String phone, String password) throws Exception {
		return PubUtils.ResultJson(((ServersMessage) app.getServersMsgInstance()).sendLogin(phone, password));
	}

	@Test
	public void recoverPasswordFromLoginDialog() throws Exception {
		backend.addExpert("13800000005", "secret5", "周专家");
		TempLoginActivity a = open(TempLoginActivity.class);
		a.findViewById(R.id.findpassword).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		EditText phone = d.findViewById(R.id.findpw_ed_phonenum);
		// An empty phone is refused, then a seven-digit one, before a valid number gets its new
		// password by SMS and the dialog closes.
		d.findViewById(R.id.findpw_send).performClick();
		toastAfter("手机号不能为空!");
		phone.setText("1380000");
		d.findViewById(R.id.findpw_send).performClick();
		toastAfter("请输入正确的手机号!");
		phone.setText("13800000005");
		d.findViewById(R.id.findpw_send).performClick();
		toastAfter("新密码已经发送到您的手机");
		assertFalse(d.isShowing());
		// The old password now fails with "102", while the last SMS text from the backend works as
		// the new password.
		assertEquals("102", loginCode("13800000005", "secret5"));
		assertEquals("100", loginCode("13800000005", backend.lastSms("13800000005")));
		// The next tap shows the same dialog object again, so d can still be checked without
		// fetching it anew.
		a.findViewById(R.id.findpassword).performClick();
		assertTrue(d.isShowing());
		d.findViewById(R.id.findpw_cancle).performClick();
		assertFalse(d.isShowing());
	}

	private void change(ChangePasswordAcitivity a, String old, String pw, String again) {
		((EditText) a.findViewById(R.id.oldPwd)).setText(old);
		((EditText) a.findViewById(R.id.newPwd)).setText(pw);
		((EditText) a.findViewById(R.id.newPwdAgain)).setText(again);
		a.findViewById(R.id.btn_confirmPwd).performClick();
	}

	@Test
	public void changePasswordChecksThenAsksServer() throws Exception {
		loggedIn("13800000006", "secret6", "吴专家");
		ChangePasswordAcitivity a = open(ChangePasswordAcitivity.class);
		change(a, "secret6", "", "");
		toastAfter("请完整填写信息");
		// "new12" has 5 characters, below the 6 to 16 range. The mismatch case after it clears the
		// new-password field but keeps the old one.
		change(a, "secret6", "new12", "new12");
		toastAfter("请输入6到16位的有效密码");
		change(a, "secret6", "newpass6", "newpass7");
		toastAfter("2次输入的新密码不一致,请重新输入");
		assertEquals("", ((EditText) a.findViewById(R.id.newPwd)).getText().toString());
		assertEquals("secret6", ((EditText) a.findViewById(R.id.oldPwd)).getText().toString());
		change(a, "secret6", "secret6", "secret6");
		toastAfter("原密码和新密码相同，请重新输入新密码");
		change(a, "secret7", "newpass6", "newpass6");
		toastAfter("原密码错误，请重新修改");
		// A confirm field that differs from the new one only by a space passes the mismatch check.
		// The login below shows that the stored password is newpass6.
		change(a, "secret6", "new pass6", "newpass6");
		toastAfter("修改成功");
		assertTrue(a.isFinishing());
		assertEquals("100", loginCode("13800000006", "newpass6"));
	}
}
