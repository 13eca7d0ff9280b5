/*
 * Links the third-party account passed in the "userId" and "account_type" intent extras to a
 * phone-and-password account. click checks the phone with StringTool.isPhone2 and requires a
 * password of at least six characters, then calls sendBindLogin on a worker thread. The raw JSON
 * reply travels in msg.obj to receptionMessage, which saves the login info and profession to
 * SignInPreferences, marks the user logged in, opens HomeActivity and finishes with result 0x106.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.R;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;
import com.cloud.specialse.utils.PubUtils;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.StringTool;

import org.json.JSONObject;

/**
 * 关联已有账号："userId"、"account_type" 为第三方账号；成功后保存登录、进入首页并返回 0x106
 */
public class FastRegesterActivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.ed_username)
	private EditText etPhone;
	@ViewInject(id = R.id.ed_password)
	private EditText etPassword;
	@ViewInject(click = "click", id = R.id.btn_send)
	private Button btnBind;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_fastregester;
	}

	@Override
	protected void setupViews() {
	}

	@Override
	protected void bindingData() {
	}

	public void click(View v) {
		final String phone = etPhone.getText().toString().trim();
		// Unlike the phone, the password is not trimmed, so leading or trailing spaces count
		// toward the six-character minimum and are sent as typed.
		final String password = etPassword.getText().toString();
		if (!StringTool.isPhone2(phone)) {
			showShortToast("请输入正确的手机号");
		} else if (password.length() < 6) {
			showShortToast("请输入6位以上密码");
		} else {
			startThread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					mMesg = appContext.getServersMsgInstance();
					if (mMesg != null) {
						try {
							// getStringExtra returns null for an absent extra, and that null is
							// passed straight to sendBindLogin.
							String json = ((ServersMessage) mMesg).sendBindLogin(getIntent().getStringExtra("userId"),
									getIntent().getStringExtra("account_type"), phone, password);
							JSONObject jo = new JSONObject(json);
							String code = jo.getString("code");
							if (AnalysisSeversMessages.OK.equals(code)) {
								// The whole reply string is kept so the UI thread can parse both
								// the login info and the professions from it.
								msg.obj = json;
								msg.what = 1;
							} else {
								// Codes 102 and 300 get fixed texts; any other non-OK code, for
								// example "500", shows the server's data.msg instead.
								strErr = "102".equals(code) ? "您输入的账号密码有误" : "300".equals(code) ? "您的账号尚未通过认证"
										: jo.getJSONObject("data").optString("msg");
								msg.what = 3;
							}
						} catch (NetCodeCloudException e) {
							strErr = e.strErr;
							msg.what = 3;
						} catch (Exception e) {
							strErr = "关联失败";
							msg.what = 3;
							ERR.printStackTrace(e);
						}
					} else {
						msg.what = -2333;
					}
					if (uIHandler != null) {
						uIHandler.sendMessage(msg);
					}
				}
			});
		}
	}

	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case 1:
			String json = (String) msg.obj;
			SignInPreferences prefs = ((GrowApplication) appContext).getUserPreferencesInstance();
			prefs.saveLogin(PubUtils.ResultJsonLoginInfo(json));
			prefs.setProfession(PubUtils.getProfessions(json));
			prefs.setLoginState(true);
			startActivity(HomeActivity.class);
			// 0x106 (262) is the result the caller receives; it is set before defaultFinish so it
			// travels with the finish.
			setResult(0x106);
			defaultFinish();
			break;
		case 3:
			showShortToast(strErr);
			break;
		case -2333:
			showShortToast("网络没有连接,请连接后重试");
			break;
		}
	}

	public void back(View v) {
		finish();
	}
}
