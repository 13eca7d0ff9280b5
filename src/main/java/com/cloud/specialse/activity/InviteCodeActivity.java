/*
 * Lets a newly registered user enter an invitation code or skip that step. Both buttons share
 * click. Skip returns 278 at once without a network call. Submit requires a non-blank trimmed code
 * and calls sendInviteCode on a worker thread; receptionMessage then returns 275 on success or
 * shows the error.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.R;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;

import org.json.JSONObject;

/**
 * 注册后填写邀请码：提交成功返回 275，跳过返回 278
 */
public class InviteCodeActivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.et_content)
	private EditText etCode;
	@ViewInject(click = "click", id = R.id.btn_send)
	private Button btnSubmit;
	@ViewInject(click = "click", id = R.id.btn_skip)
	private Button btnSkip;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_invitecode;
	}

	@Override
	protected void setupViews() {
	}

	@Override
	protected void bindingData() {
	}

	public void click(View v) {
		// The code is read before branching, but the skip test comes first, so an empty field
		// never blocks skipping.
		final String code = etCode.getText().toString().trim();
		if (v.getId() == R.id.btn_skip) {
			setResult(278);
			defaultFinish();
		} else if (code.length() == 0) {
			showShortToast("请输入邀请码");
		} else {
			startThread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					mMesg = appContext.getServersMsgInstance();
					if (mMesg != null) {
						try {
							JSONObject jo = new JSONObject(((ServersMessage) mMesg).sendInviteCode(code));
							if (AnalysisSeversMessages.OK.equals(jo.getString("code"))) {
								msg.what = 1;
							} else {
								// A non-OK reply without a data object throws here, and the user
								// sees "提交失败" instead.
								strErr = jo.getJSONObject("data").optString("msg");
								msg.what = 3;
							}
						} catch (NetCodeCloudException e) {
							strErr = e.strErr;
							msg.what = 3;
						} catch (Exception e) {
							strErr = "提交失败";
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
			// 275 tells the caller the code was accepted, as distinct from 278 for a skip.
			setResult(275);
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
}
