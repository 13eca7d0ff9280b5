/*
 * Guide page whose only action is a start button leading on to the next screen.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.R;

import leaf.mo.extend.view.annotation.ViewInject;

/**
 * 引导页：首次启动时显示，进入登录页（已登录时进入首页）
 */
public class GuideActivity extends BaseHandlerActivity {
	@ViewInject(click = "click", id = R.id.btn_start)
	private Button btnStart;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_guide;
	}

	@Override
	protected void setupViews() {
	}

	@Override
	protected void bindingData() {
	}

	@Override
	protected void receptionMessage(Message msg) {
	}

	public void click(View v) {
		// Login state is read at tap time, so a logged-in user goes straight to HomeActivity. The
		// guide closes either way.
		startActivity(appContext.isLogin() ? HomeActivity.class : TempLoginActivity.class);
		defaultFinish();
	}
}
