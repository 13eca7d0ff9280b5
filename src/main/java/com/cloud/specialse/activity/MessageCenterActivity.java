/*
 * Lists the saved system messages and clears the new-message flag. All of this happens in
 * setupViews with no server call. Each stored entry becomes one line of a plain list.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.R;
import com.cloud.specialse.app.control.GrowApplication;

import java.util.ArrayList;

import leaf.mo.extend.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心：列出保存的系统消息，并清除新消息标记
 */
public class MessageCenterActivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.lv_list)
	private ListView list;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_messagecenter;
	}

	@Override
	protected void setupViews() {
		ArrayList<String> texts = new ArrayList<String>();
		// Entries keep the stored array order. A missing text field shows as an empty string.
		JSONArray msgs = appContext.getSystemMsgInstance().getMsgList();
		for (int i = 0; i < msgs.length(); i++) {
			JSONObject o = msgs.optJSONObject(i);
			// state "1": the question was grabbed
			texts.add(o.optString("text") + ("1".equals(o.optString("state")) ? "（已抢答）" : ""));
		}
		// The list is filled once. The new-message flag is cleared right after, on every opening,
		// even when there are no messages.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
		((GrowApplication) appContext).getUserPreferencesInstance().setNewMessage(false);
	}

	@Override
	protected void bindingData() {
	}

	@Override
	protected void receptionMessage(Message msg) {
	}

	public void back(View v) {
		finish();
	}
}
