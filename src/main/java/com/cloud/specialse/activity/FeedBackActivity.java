/*
 * Sends one text feedback message and closes on success. click rejects blank input on the UI
 * thread. The worker builds a ChatMessageVO of type 1, the value the chat screen also uses for
 * text, and calls submitSendMsg2. Its return value is ignored, so success simply means no
 * exception.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.vo.ChatMessageVO;
import com.cloud.specialse.R;
import com.cloud.specialse.sever.ServersMessage;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;

/**
 * 意见反馈：发送一条文字反馈
 */
public class FeedBackActivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.et_content)
	private EditText etContent;
	@ViewInject(click = "click", id = R.id.btn_send)
	private Button btnSend;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void setupViews() {
	}

	@Override
	protected void bindingData() {
	}

	public void click(View v) {
		final String text = etContent.getText().toString().trim();
		// Input is trimmed first, so whitespace alone counts as empty.
		if (text.length() == 0) {
			showShortToast("请输入反馈内容");
			return;
		}
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						ChatMessageVO vo = new ChatMessageVO();
						vo.setMsgType(1);
						vo.setMsgStr(text);
						((ServersMessage) mMesg).submitSendMsg2(vo);
						// No server code is checked here, unlike the certification and invite
						// screens.
						msg.what = 1;
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
					} catch (Exception e) {
						strErr = "发送失败";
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
			showShortToast("感谢您的反馈");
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
