// Stand-in for the base library's system-message store: SharedPreferences "system_msg", a JSON array of {chatId,text,state}.
package com.cloud.app.servers;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgPreferences {

	private SharedPreferences sp;

	public SystemMsgPreferences(Context context) {
		sp = context.getSharedPreferences("system_msg", Context.MODE_PRIVATE);
	}

	public synchronized JSONArray getMsgList() {
		try {
			return new JSONArray(sp.getString("list", "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private void save(JSONArray list) {
		sp.edit().putString("list", list.toString()).commit();
	}

	// state "0": new.
	public synchronized void addMsg(String chatId, String text) {
		JSONArray list = getMsgList();
		try {
			list.put(new JSONObject().put("chatId", chatId).put("text", text).put("state", "0"));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		save(list);
	}

	public synchronized void clearMsgData() {
		sp.edit().remove("list").commit();
	}

	// state "1": the question was grabbed.
	public synchronized void updateMsg4ChatId(String chatId) {
		JSONArray list = getMsgList();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o != null && chatId.equals(o.optString("chatId"))) {
				try {
					o.put("state", "1");
				} catch (JSONException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
		save(list);
	}

	public synchronized void deleteMsg4ChatId(String chatId) {
		JSONArray list = getMsgList();
		for (int i = list.length() - 1; i >= 0; i--) {
			JSONObject o = list.optJSONObject(i);
			if (o != null && chatId.equals(o.optString("chatId")))
				list.remove(i);
		}
		save(list);
	}
}
