/*
 * Lets a user who signed in with a third-party account either register or link an account, passing
 * on the userId and account_type extras this screen was started with. Both buttons start their
 * screen with third set to 1 and request code 0x108. onActivityResult then finishes this screen
 * with a translated result when one of three known codes comes back.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.R;

import leaf.mo.extend.view.annotation.ViewInject;

public class ThridLoginSucActivity extends BaseHandlerActivity {
	@ViewInject(click = "click", id = R.id.ib_thirdloginsuc_topBack)
	private TextView ib_thirdloginsuc_topBack;
	private static final int FIND_WIN = 2455;
	@ViewInject(click = "click", id = R.id.register)
	private Button register;
	@ViewInject(click = "click", id = R.id.relevance)
	private Button relevance;
	private String userid;
	private String account_type;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_thridloginsuc;
	}

	@Override
	protected void setupViews() {

	}

	@Override
	protected void initialized() {

		// getStringExtra returns null when an extra is absent, and that null is forwarded
		// unchanged to the next screen.
		userid = getIntent().getStringExtra("userId");
		account_type = getIntent().getStringExtra("account_type");

	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.ib_thirdloginsuc_topBack:
			defaultFinish();
			break;
		case R.id.register:
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("third", 1);
			intent.putExtra("userId", userid);
			intent.putExtra("account_type", account_type);
			startActivityForResult(intent, 0x108);
			break;
		case R.id.relevance:
			Intent intentregeter = new Intent(this, FastRegesterActivity.class);
			intentregeter.putExtra("third", 1);
			intentregeter.putExtra("userId", userid);
			intentregeter.putExtra("account_type", account_type);
			startActivityForResult(intentregeter, 0x108);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0x106 is passed up unchanged as 262, which is the same value in decimal; 0x119 becomes
		// 265 and 0x120 becomes 272, and each finishes this screen. Any other result leaves it
		// open.
		if (resultCode == 0x106) {
			this.setResult(262);
			defaultFinish();
		}
		if (resultCode == 0X119) {
			this.setResult(265);
			defaultFinish();
		}
		if (resultCode == 0X120) {
			this.setResult(272);
			defaultFinish();
		}
	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case -2333:
			showShortToast("网络没有连接,请连接后重试");
			break;
		}
	}
}
