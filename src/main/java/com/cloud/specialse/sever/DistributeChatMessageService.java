/*
 * Takes a pushed question as JSON in the "TEXT" extra. onStartCommand parses it, and distribute()
 * files it in GrowApplication as a one-item answer list under a composite key, adds it to the
 * system message store, sets the new-message flag, and posts a notification if the experts-respond
 * preference is on. JSON that fails to parse is logged and dropped. START_NOT_STICKY keeps the
 * system from restarting the service with a null intent after it is killed.
 */
package com.cloud.specialse.sever;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.specialse.activity.HomeActivity;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;

import java.util.ArrayList;

import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

import org.json.JSONObject;

/**
 * 分发聊天服务推送的新问题：
 * {"questionUUID","content","createTime"(毫秒),"validTime"(秒)}
 */
public class DistributeChatMessageService extends Service {
	public static final int NOTIFICATION_NEW = 105;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("TEXT")) {
			try {
				distribute(new JSONObject(intent.getStringExtra("TEXT")));
			} catch (Exception e) {
				ERR.printStackTrace(e);
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * The key "createTime,questionUUID,validTime" is the one HomeActivity splits to drop expired
	 * questions.
	 */
	private void distribute(JSONObject push) {
		GrowApplication app = (GrowApplication) getApplication();
		String questionUUID = push.optString("questionUUID");
		String content = push.optString("content");
		// For example, createTime "1000", questionUUID "q1" and validTime "60" give "1000,q1,60";
		// missing fields leave empty segments but keep both commas.
		String key = push.optString("createTime") + "," + questionUUID + "," + push.optString("validTime");
		LL.i("新问题:" + key);

		CloudChatMessageVO vo = new CloudChatMessageVO();
		vo.setChatId(questionUUID);
		vo.setMsgStr(content);
		vo.setMsgType(1);
		ArrayList<CloudChatMessageVO> list = new ArrayList<CloudChatMessageVO>();
		list.add(vo);
		app.addNewAnswer(key, list);
		app.getSystemMsgInstance().addMsg(questionUUID, content);

		SignInPreferences s = app.getUserPreferencesInstance();
		// The flag is set for every push; only the notification depends on the preference.
		s.setNewMessage(true);
		if (s.getExpertsRespond())
			notifyNew(content);
	}

	@SuppressWarnings("deprecation")
	private void notifyNew(String content) {
		// Tapping the notification opens HomeActivity; request code 0 with FLAG_UPDATE_CURRENT
		// reuses one PendingIntent and refreshes its extras.
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// It is posted under the fixed id NOTIFICATION_NEW, so each new question replaces the
		// previous notification instead of stacking.
		Notification n = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle("您有新的问题").setContentText(content).setContentIntent(pi).setAutoCancel(true)
				.getNotification();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_NEW, n);
	}
}
