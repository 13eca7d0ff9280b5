/*
 * Application object that sets up app-wide services, runs the background sign-in, and keeps a
 * table of new chat answers plus two broadcast flags shared between screens. initialized creates
 * the answer table, preferences and ServersMessage, starts DistributeChatMessageService, and calls
 * initHX, initBDMap and the image loader setup only in the process named com.cloud.specialse.
 * signIn runs on NetAccessThread and signs in once while connected; a login timeout clears user
 * data and shows a conflict hint, and any other failure calls retrySignIn. The remaining overrides
 * start services or screens and cancel notifications by id.
 */
package com.cloud.specialse.app.control;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cloud.app.control.CloudApplication;
import com.cloud.app.control.CloudManager;
import com.cloud.app.exception.LoginTimeOutException;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.specialse.activity.TempLoginActivity;
import com.cloud.specialse.activity.MessageCenterActivity;
import com.cloud.specialse.control.assist.NetAccessThread;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.DistributeChatMessageService;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import leaf.mo.utils.AppTool;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

public class GrowApplication extends CloudApplication {

	private ServersMessage serversMsg;

	/**
	 * 储存新消息答案，用户发送通知的时候使用
	 */
	private Hashtable<String, ArrayList<CloudChatMessageVO>> newAnswerData;

	/**
	 * Replaces any list stored under the same key; the table is created in initialized, so this
	 * must run after it. When the home flag is set, broadcasting com.grow.home.chat.new lets the
	 * home screen refresh.
	 */
	public void addNewAnswer(String key, ArrayList<CloudChatMessageVO> chatVO) {
		this.newAnswerData.put(key, chatVO);
		if (isHomeBroadcast()) {
			Intent _intent = new Intent();
			_intent.setAction("com.grow.home.chat.new");
			sendBroadcast(_intent);
		}
	}

	public void removeNewAnswer(String key) {
		if (this.newAnswerData.containsKey(key))
			this.newAnswerData.remove(key);
	}

	/**
	 * Keys are read as three comma-separated parts with the question UUID in the middle, so
	 * "a,Q1,b" is removed for "Q1". Only the first match goes, and removing through the iterator
	 * keeps the iteration valid.
	 */
	public void removeNewAnswer4UUID(String questionUUID) {
		if (this.newAnswerData.size() > 0) {
			for (Iterator<Map.Entry<String, ArrayList<CloudChatMessageVO>>> it = this.newAnswerData.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, ArrayList<CloudChatMessageVO>> entry = it.next();
				String[] keys = entry.getKey().split(",");
				if (keys.length == 3 && questionUUID.equals(keys[1])) {
					it.remove();
					break;
				}
			}
		}
	}

	public void removeNewAnswer() {
		// The null check lets this run before initialized has created the table.
		if (newAnswerData != null)
			newAnswerData.clear();
	}

	public Set<String> getNewAnswerKey() {
		// The key set is a live view of the table, so later additions and removals show in it.
		return this.newAnswerData.keySet();
	}

	public ArrayList<CloudChatMessageVO> getNewAnswer(String key) {
		return this.newAnswerData.containsKey(key) ? this.newAnswerData
				.get(key) : null;
	}

	@Override
	protected String setAPPBaseFile() {
		// mkdir creates only the last directory level, so the parent must already exist.
		String s = AppTool.getDiskCacheDir(this);

		File f = new File(s);
		if (!f.exists())
			f.mkdir();
		return s;
	}

	@Override
	public void clearUserInfo() {
		// The app's own stored messages and answer time are cleared before the parent's clearing
		// runs.
		getSystemMsgInstance().clearMsgData();
		getUserPreferencesInstance().setAnswerContinueTime(0L);
		super.clearUserInfo();
	}

	@Override
	public void startNewMessageService(String txt) {
		Intent i = new Intent();
		i.setClass(this, DistributeChatMessageService.class);
		i.putExtra("TEXT", txt);
		startService(i);
	}

	@Override
	protected void initialized() {
		isFarmer = false;
		newAnswerData = new Hashtable<String, ArrayList<CloudChatMessageVO>>();

		if (mUser == null)
			mUser = new SignInPreferences(this);

		if (serversMsg == null)
			serversMsg = new ServersMessage(this);

		Intent itPackage = new Intent(this, DistributeChatMessageService.class);
		startService(itPackage);

		// Application start runs in every process of the app, so the SDK, map and image loader
		// setup is limited to the process whose name getAppName reports as com.cloud.specialse.
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		if (processAppName != null && processAppName.equalsIgnoreCase("com.cloud.specialse")) {
			// 初始化环信SDK
			initHX();
			// 初始化百度地图
			initBDMap();
			// 初始化网络图片加载框架
			PubUtils.imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}

	}

	@Override
	public void signIn() {

		// The sign-in task is queued only when judgeValidPackage accepts this package name.
		if (AppTool.judgeValidPackage(getApplicationContext(), "com.cloud.specialse"))
			NetAccessThread.getInstance().startThread(new Runnable() {

				@Override
				public void run() {
					if (hasConnectivity) {
						LL.d("-----------------");
						LL.d("isSignWin:" + isSignWin);
						LL.d("retryNum:" + retryNum);
						try {
							// Once a sign-in succeeds, later calls do nothing until a failure
							// resets isSignWin.
							if (!isSignWin) {
								serversMsg.sendSignIn();
								// The flags are set only after sendSignIn returns, so any
								// exception leaves isSignWin false.
								isSignWin = true;
								retryNum = 0;
								loginHX();
							}
						} catch (LoginTimeOutException e) {
							isSignWin = false;
							// The stored data is cleared and the conflict hint shown only when
							// preferences still record a logged-in user.
							if (getUserPreferencesInstance().getLoginState()) {
								clearUserInfo();
								showHint(CloudManager.getInstance().getLoginConflict());
							}
						} catch (Exception e) {
							isSignWin = false;
							retrySignIn();
							ERR.printStackTrace(e);
						}
					} else
						LL.i("!NET_hasConnectivity");
				}
			});
	}

	@Override
	public ServersMessage getServersMsgInstance() {
		// Returns null while offline, so callers must check before sending.
		return hasConnectivity ? serversMsg : null;
	}

	@Override
	public SignInPreferences getUserPreferencesInstance() {
		// The cast holds for the SignInPreferences that initialized creates when mUser is null.
		return (SignInPreferences) mUser;
	}

	// 用于首页接收后台及聊天过程广播时候的惟一标识
	private Object key = new Object();
	// 记录是否在首页接受聊天的广播
	private boolean isHomeBroadcast = false;
	// 记录是否在聊天时接受聊天的广播
	private boolean isChatBroadcast = false;

	public boolean isHomeBroadcast() {
		// All four flag accessors lock the same object, so a flag written on one thread is seen by
		// readers on others.
		synchronized (key) {
			return isHomeBroadcast;
		}
	}

	public void setHomeBroadcast(boolean isHomeBroadcast) {
		synchronized (key) {
			this.isHomeBroadcast = isHomeBroadcast;
		}
	}

	public boolean isChatBroadcast() {
		synchronized (key) {
			return isChatBroadcast;
		}
	}

	public void setChatBroadcast(boolean isChatBroadcast) {
		synchronized (key) {
			this.isChatBroadcast = isChatBroadcast;
		}
	}

	@Override
	public Intent setHXNotificationClickIntent() {
		return new Intent(this, MessageCenterActivity.class);
	}

	@Override
	public void startLoginAty(Context context) {
		Intent i = new Intent(context, TempLoginActivity.class);
		i.putExtra("IS_LOGIN_OUT", true);
		// FLAG_ACTIVITY_NEW_TASK is needed because the given context may not be an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

	}

	@Override
	public void clearNotificationChat(String questionuid) {
		// Notification 101 is cancelled only when nowNotificationUUID is non-empty and equals the
		// question id; "Q1" against "Q1" cancels it, while "" never does.
		if (!"".equals(nowNotificationUUID) && nowNotificationUUID.equals(questionuid)) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(101);
		}
	}

	@Override
	public void clearNotificationSystem() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(102);
	}

	@Override
	public void clearNotificationNew() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(DistributeChatMessageService.NOTIFICATION_NEW);
	}
}
