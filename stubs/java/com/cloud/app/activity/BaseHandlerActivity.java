// Stand-in for the base library's screen base: the application, a main-thread handler, background work,
// loading dialog and toasts.
package com.cloud.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.cloud.app.control.CloudApplication;
import com.cloud.app.servers.CloudServersMessage;
import com.cloud.app.utils.CustomProgressDialog;

import leaf.mo.extend.base.ExtendActivity;

public abstract class BaseHandlerActivity extends ExtendActivity {

	protected CloudApplication appContext;
	protected Handler uIHandler;
	protected boolean isDefaultBindingData = true;
	protected String strErr = "";
	protected CloudServersMessage mMesg;
	protected boolean isLodingData;
	private CustomProgressDialog progress;

	protected abstract void receptionMessage(Message msg);

	protected abstract void bindingData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = (CloudApplication) getApplication();
		uIHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				receptionMessage(msg);
			}
		};
		super.onCreate(savedInstanceState);
		if (isDefaultBindingData)
			bindingData();
	}

	@Override
	protected void onDestroy() {
		dismissLoadingProgress();
		uIHandler.removeCallbacksAndMessages(null);
		uIHandler = null;
		super.onDestroy();
	}

	protected void startThread(Runnable r) {
		new Thread(r).start();
	}

	protected void showLoadingProgress(String msg) {
		showLoadingProgress(msg, 0);
	}

	// The type is not used by this stand-in: every kind shows the same dialog.
	protected void showLoadingProgress(String msg, int type) {
		dismissLoadingProgress();
		progress = new CustomProgressDialog(this, msg, 0);
		progress.show();
	}

	protected void dismissLoadingProgress() {
		if (progress != null && progress.isShowing())
			progress.dismiss();
	}

	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
