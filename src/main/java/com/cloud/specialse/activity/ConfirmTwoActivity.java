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

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;

import org.json.JSONObject;

/**
 * 认证第二步：职称、证书编号，提交后提示等待审核
 */
public class ConfirmTwoActivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.lyt_form)
	private LinearLayout form;
	@ViewInject(click = "click", id = R.id.btn_send)
	private Button btnSend;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_confirmtwo;
	}

	@Override
	protected void setupViews() {
	}

	@Override
	protected void bindingData() {
	}

	public void click(View v) {
		// the form's fields in sendInfo2's order
		final String[] s = new String[2];
		for (int i = 0; i < s.length; i++) {
			s[i] = ((EditText) form.getChildAt(i)).getText().toString().trim();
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
						JSONObject jo = new JSONObject(((ServersMessage) mMesg).sendInfo2(s[0], s[1]));
						if ("100".equals(jo.getString("code"))) {
							msg.what = 1;
						} else {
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
			showShortToast("您已认证完成，请耐心等待结果");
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
