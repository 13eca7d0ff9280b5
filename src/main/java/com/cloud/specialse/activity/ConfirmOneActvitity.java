/*
 * Collects every EditText in the form, stops if any is blank, and submits them through send() on a
 * worker thread. The result goes back to the UI thread through uIHandler as a what code: 1 for
 * success, 3 for an error with strErr set, and -2333 when no server instance exists. On success
 * receptionMessage calls done() and then finishes. A subclass only has to override send() and
 * done() to reuse this flow for another step.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.R;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;

import org.json.JSONObject;

/**
 * 认证第一步：姓名、单位、部门、单位电话、身份证号、个人简介、成果，提交后进入第二步
 */
public class ConfirmOneActvitity extends BaseHandlerActivity {
	@ViewInject(id = R.id.lyt_form)
	private LinearLayout form;
	@ViewInject(click = "click", id = R.id.btn_send)
	private Button btnNext;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_confirmone;
	}

	@Override
	protected void setupViews() {
	}

	@Override
	protected void bindingData() {
	}

	/**
	 * Sends the form's fields, in the order of the layout; step two overrides this and done().
	 */
	protected String send(ServersMessage m, String[] s) {
		// The form needs at least seven children; with fewer, indexing throws, run() catches it as
		// a generic Exception, and the user sees "提交失败".
		return m.sendInfo(s[0], s[1], s[2], s[3], s[4], s[5], s[6]);
	}

	protected void done() {
		startActivity(ConfirmTwoActivity.class);
	}

	public void click(View v) {
		// The array is sized from the form's child count, so every child of form must be an
		// EditText or the cast below throws on the UI thread.
		final String[] s = new String[form.getChildCount()];
		for (int i = 0; i < s.length; i++) {
			s[i] = ((EditText) form.getChildAt(i)).getText().toString().trim();
			// The test runs after trim, so a field holding only spaces counts as blank, and the
			// first blank field ends click before any request starts.
			if (s[i].length() == 0) {
				showShortToast("请完整填写信息");
				return;
			}
		}
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						JSONObject jo = new JSONObject(send((ServersMessage) mMesg, s));
						if (AnalysisSeversMessages.OK.equals(jo.getString("code"))) {
							msg.what = 1;
						} else {
							// optString gives "" when msg is missing, but a reply with no data
							// object throws here and falls through to "提交失败".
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

	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// done() starts the next step before defaultFinish closes this one.
			done();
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
