/*
 * Shows the chat of one question and sends text replies to it. bindingData first takes a list kept
 * under the question id in the app's transfer data, and asks the server for the chat only when
 * nothing is kept there. click builds a text message from the input. Both server calls go through
 * request on a worker thread, which posts a Message to uIHandler. receptionMessage then appends
 * the returned messages to texts, the list behind the adapter, or toasts the error left in strErr.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.specialse.R;
import com.cloud.specialse.exception.NetCodeGrowException;
import com.cloud.specialse.sever.ServersMessage;

import java.util.ArrayList;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ViewTool;

/**
 * 问题聊天："id" 为问题id；显示聊天记录（首页抢答时保存的，或从服务器获取），发送文字回复
 */
public class AnswerChatActivity extends BaseHandlerActivity {
	/**
	 * Result code for a sent reply. A loaded chat answers with 1, an error with 3 (strErr set),
	 * and a missing server-message instance with -2333.
	 */
	private static final int SEND_WIN = 2;

	@ViewInject(id = R.id.lv_list)
	private ListView list;
	@ViewInject(id = R.id.et_content)
	private EditText etContent;
	@ViewInject(click = "click", id = R.id.btn_send)
	private Button btnSend;

	private String id;
	/**
	 * Backs the adapter. Lines are only ever appended, so a sent reply lands after the history
	 * already shown.
	 */
	private ArrayList<String> texts = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_answerchat;
	}

	@Override
	protected void setupViews() {
		id = getIntent().getStringExtra("id");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts);
		list.setAdapter(adapter);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void bindingData() {
		// When anything is kept under id, even an empty list, it is shown as it is and no server
		// request is made.
		ArrayList<CloudChatMessageVO> kept = (ArrayList<CloudChatMessageVO>) appContext.getTransferData(id);
		if (kept != null)
			show(kept);
		else
			request(null);
	}

	private void show(ArrayList<CloudChatMessageVO> chat) {
		for (CloudChatMessageVO vo : chat)
			texts.add(vo.getMsgStr());
		// Needed because texts was changed in place; without this call the list would not redraw.
		adapter.notifyDataSetChanged();
	}

	public void click(View v) {
		String text = etContent.getText().toString().trim();
		// Blank or whitespace-only input sends nothing and leaves the field untouched.
		if (text.length() > 0) {
			ViewTool.closeSoftInput(this);
			CloudChatMessageVO vo = new CloudChatMessageVO();
			vo.setChatId(id);
			vo.setMsgType(1);
			vo.setMsgStr(text);
			request(vo);
		}
	}

	/**
	 * null: loads the chat; else sends the message.
	 */
	private void request(final CloudChatMessageVO vo) {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						ArrayList<CloudChatMessageVO> chat = new ArrayList<CloudChatMessageVO>();
						if (vo == null)
							chat = ((ServersMessage) mMesg).getFirstChatMessge(id);
						else
							chat.add(((ServersMessage) mMesg).submitSendMsg(vo));
						msg.obj = chat;
						// vo also picks the result code: a send answers with SEND_WIN, which
						// clears the input, while a load answers with 1.
						msg.what = vo == null ? 1 : SEND_WIN;
					} catch (NetCodeGrowException e) {
						strErr = e.strErr;
						msg.what = 3;
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
					} catch (Exception e) {
						strErr = vo == null ? "获取聊天记录失败" : "发送失败";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					msg.what = -2333;
				}
				// When uIHandler is null the result is dropped and nothing is shown.
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case SEND_WIN:
			etContent.setText("");
			// the sent message is shown like the loaded chat
		case 1:
			show((ArrayList<CloudChatMessageVO>) msg.obj);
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
