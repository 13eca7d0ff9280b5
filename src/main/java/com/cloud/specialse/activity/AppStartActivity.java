/*
 * Holds the start screen for about two seconds, then routes the user: to the guide on the first
 * run, otherwise to home when logged in or to the temporary login screen. A worker thread waits
 * and posts message 0. receptionMessage turns it into firstStart, which reads and clears the
 * first-start flag in the "prefs" preferences and finishes this screen.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.R;

import leaf.mo.utils.ERR;

/**
 * 启动页，首次启动进入引导页
 */
public class AppStartActivity extends BaseHandlerActivity {
	private String PREFS_NAME = "prefs";
	/**
	 * Key of the boolean flag; a missing key counts as a first start.
	 */
	private String FIRST_START = "first";
	private SharedPreferences spn;
	private boolean first;
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume: keeps the start screen up for about 2 seconds off the main thread,
		// then each path leaves this screen.
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
					ERR.printStackTrace(e);
				}
				if (uIHandler != null) {
					uIHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_welcome;
	}

	@Override
	protected void receptionMessage(Message msg) {
		// A second resume within the wait leaves only once.
		if (!isFinishing()) {
			firstStart();
		}
	}

	@Override
	protected void setupViews() {
		getWindow().setBackgroundDrawableResource(R.drawable.app_start);
	}

	@Override
	protected void initialized() {
	}

	@Override
	protected void bindingData() {
	}

	private void firstStart() {
		
		
		
		spn = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		first = spn.getBoolean(FIRST_START, true);
		SharedPreferences.Editor editor = spn.edit();
		if (first) {
			// The flag is cleared with a synchronous commit before the guide opens, so later
			// starts skip the guide even if the guide never finishes.
			editor.putBoolean(FIRST_START, false);
			editor.commit();
			startActivity(new Intent(this, GuideActivity.class));
			overridePendingTransition(R.anim.pull_left, R.anim.fadeout);
		} else {
			loadMain();
		}
		defaultFinish();
	}

	private void loadMain() {
		if(appContext.isLogin()){
			startActivity(HomeActivity.class);
		}else{
			startActivity(TempLoginActivity.class);
		}
	}
}
