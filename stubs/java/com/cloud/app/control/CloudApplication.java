// Stand-in for the base library's application: sizes, paths, connectivity, live activities, user and
// sign-in state. The chat SDK and map SDK are not rebuilt: their calls only log.
package com.cloud.app.control;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.cloud.app.servers.CloudServersMessage;
import com.cloud.app.servers.SystemMsgPreferences;
import com.cloud.app.servers.UserPreferences;
import com.yeyanxiang.httputil.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import leaf.mo.utils.LL;

public abstract class CloudApplication extends Application {

	public static class FilePath {
		public String basePath;
	}

	public int screenWidth, screenHeight, dialogWidth, dialogHeight;
	public FilePath cFilePath;
	public boolean hasConnectivity;
	protected boolean isFarmer, isSignWin;
	protected int retryNum;
	protected String nowNotificationUUID = "";
	protected UserPreferences mUser;

	private final List<Activity> atys = new ArrayList<Activity>();
	private final HashMap<String, Object> transfer = new HashMap<String, Object>();
	private SystemMsgPreferences systemMsg;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		dialogWidth = screenWidth * 5 / 6;
		dialogHeight = screenHeight * 2 / 3;
		cFilePath = new FilePath();
		cFilePath.basePath = setAPPBaseFile();
		hasConnectivity = HttpUtil.isNetworkOK(this);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				hasConnectivity = HttpUtil.isNetworkOK(context);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity a, Bundle b) {
				addAty(a);
			}

			@Override
			public void onActivityDestroyed(Activity a) {
				removeAty(a);
			}

			@Override
			public void onActivityStarted(Activity a) {
			}

			@Override
			public void onActivityResumed(Activity a) {
			}

			@Override
			public void onActivityPaused(Activity a) {
			}

			@Override
			public void onActivityStopped(Activity a) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}
		});
		initialized();
		if (isLogin())
			signIn();
	}

	protected abstract String setAPPBaseFile();

	protected abstract void initialized();

	public abstract void signIn();

	public abstract void startNewMessageService(String txt);

	public abstract Intent setHXNotificationClickIntent();

	public abstract void startLoginAty(Context context);

	public abstract void clearNotificationChat(String questionUUID);

	public abstract void clearNotificationSystem();

	public abstract void clearNotificationNew();

	public abstract CloudServersMessage getServersMsgInstance();

	public UserPreferences getUserPreferencesInstance() {
		return mUser;
	}

	public synchronized SystemMsgPreferences getSystemMsgInstance() {
		if (systemMsg == null)
			systemMsg = new SystemMsgPreferences(this);
		return systemMsg;
	}

	public void clearUserInfo() {
		mUser.clear();
		loginOutHX(false);
		clearNotificationChat(nowNotificationUUID);
		clearNotificationSystem();
		clearNotificationNew();
		isSignWin = false;
	}

	public boolean isLogin() {
		return mUser != null && mUser.getLoginState();
	}

	public synchronized void addAty(Activity a) {
		atys.add(a);
	}

	public synchronized void removeAty(Activity a) {
		atys.remove(a);
	}

	// The most recently created activity still alive, or null.
	public synchronized Activity topAty() {
		return atys.isEmpty() ? null : atys.get(atys.size() - 1);
	}

	public void clearAty() {
		List<Activity> all;
		synchronized (this) {
			all = new ArrayList<Activity>(atys);
		}
		for (Activity a : all)
			a.finish();
	}

	public void retrySignIn() {
		if (retryNum < 3) {
			retryNum++;
			signIn();
		}
	}

	// Shows the text and opens the login screen, from any thread.
	public void showHint(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CloudApplication.this, text, Toast.LENGTH_LONG).show();
				Activity top = topAty();
				startLoginAty(top != null ? top : CloudApplication.this);
			}
		});
	}

	// Keeps an object for the next screen; getTransferData hands it over once.
	public void savaTransferData(String key, Object o) {
		synchronized (transfer) {
			transfer.put(key, o);
		}
	}

	public Object getTransferData(String key) {
		synchronized (transfer) {
			return transfer.remove(key);
		}
	}

	protected String getAppName(int pid) {
		List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
				.getRunningAppProcesses();
		if (list != null)
			for (ActivityManager.RunningAppProcessInfo p : list)
				if (p.pid == pid)
					return p.processName;
		return null;
	}

	protected void initHX() {
		LL.i("chat SDK stand-in: init");
	}

	protected void initBDMap() {
		LL.i("map SDK stand-in: init");
	}

	protected void loginHX() {
		LL.i("chat SDK stand-in: login " + (mUser == null ? "" : mUser.getUserUuid()));
	}

	public void loginOutHX(boolean relogin) {
		LL.i("chat SDK stand-in: logout, relogin " + relogin);
	}
}
