/*
 * Shows one question's agree and query counts and the list of query comments on it. setupViews
 * writes the counts from intent extras. bindingData fetches the comments with sendNegative on a
 * worker thread. receptionMessage then sets them as a plain list or toasts the error.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.R;
import com.cloud.specialse.sever.ServersMessage;

import java.util.ArrayList;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.StringTool;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问题详情："id" 问题id，"affirmativeNum"/"negativeNum" 赞同与质疑数；列出问题的质疑意见
 */
public class QuestionActivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.tv_text)
	private TextView tvNum;
	@ViewInject(id = R.id.lv_list)
	private ListView list;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_question;
	}

	@Override
	protected void setupViews() {
		// A missing extra is concatenated as the text "null".
		tvNum.setText("赞同 " + getIntent().getStringExtra("affirmativeNum") + "　质疑 "
				+ getIntent().getStringExtra("negativeNum"));
	}

	@Override
	protected void bindingData() {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						String json = ((ServersMessage) mMesg).sendNegative(getIntent().getStringExtra("id"), "1");
						// No code field is checked. A reply lacking data or pageDatas throws and
						// ends in the comments-failed toast.
						JSONArray rows = new JSONObject(json).getJSONObject("data").getJSONArray("pageDatas");
						ArrayList<String> texts = new ArrayList<String>();
						for (int i = 0; i < rows.length(); i++) {
							JSONObject o = rows.getJSONObject(i);
							// Each row reads the name, then the content after a full-width colon,
							// then the converted createTime on a second line. Missing fields
							// become empty strings.
							texts.add(o.optString("name") + "：" + o.optString("content") + "\n"
									+ StringTool.convertTime(o.optString("createTime")));
						}
						msg.obj = texts;
						msg.what = 1;
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
					} catch (Exception e) {
						strErr = "获取评论失败";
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

	@SuppressWarnings("unchecked")
	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case 1:
			list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
					(ArrayList<String>) msg.obj));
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
