/*
 * Help screen whose feedback row reports result 294 to its caller.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.R;

import leaf.mo.extend.view.annotation.ViewInject;

/**
 * 帮助：反馈一行返回 294，个人中心据此打开意见反馈
 */
public class HelpActivity extends BaseHandlerActivity {
	@ViewInject(click = "click", id = R.id.tv_feedback)
	private TextView tvFeedback;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_help;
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
		// The result must be set before defaultFinish for the caller to see 294. back sets none,
		// which leaves the standard cancelled result.
		setResult(294);
		defaultFinish();
	}

	public void back(View v) {
		finish();
	}
}
