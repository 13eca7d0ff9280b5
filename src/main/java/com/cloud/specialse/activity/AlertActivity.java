/*
 * Shows two notification toggles and keeps them in step with the user preference store reached
 * through GrowApplication. setupViews loads each saved state into its toggle before attaching the
 * shared listener, and from then on every user change is written straight back to the store.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.R;
import com.cloud.specialse.app.control.GrowApplication;

import leaf.mo.extend.view.annotation.ViewInject;

public  class AlertActivity extends BaseHandlerActivity {

	@ViewInject(click = "click", id = R.id.togBtn_messageNotice)
	private ToggleButton systemRespond;
	@ViewInject(click = "click", id = R.id.togBtn_expertsRespond)
	private ToggleButton expertsRespond;
	
	@ViewInject(id = R.id.headText)
	private TextView headText;
	/**
	 * One listener serves both toggles and picks the preference setter by view id; other ids are
	 * ignored.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {

				case R.id.togBtn_expertsRespond:{
					((GrowApplication)appContext).getUserPreferencesInstance().setExpertsRespond(isChecked);
					break;
				}
				case R.id.togBtn_messageNotice:{
					((GrowApplication)appContext).getUserPreferencesInstance().setSystemRespond(isChecked);
					break;
				}
				default:
					break;
			}
		}
	};
	@Override
	protected int getLayoutID(){
		return R.layout.activity_alerts;
	}
	@Override
	protected void receptionMessage(Message msg) {
		
	}
	@Override
	protected void setupViews() {
		expertsRespond.setChecked(((GrowApplication)appContext).getUserPreferencesInstance().getExpertsRespond());
		systemRespond.setChecked(((GrowApplication)appContext).getUserPreferencesInstance().getSystemRespond());
		// Attached after setChecked, so loading the saved states does not fire the listener and
		// write them back.
		expertsRespond.setOnCheckedChangeListener(checkedChangeListener);
		systemRespond.setOnCheckedChangeListener(checkedChangeListener);
	}
	@Override
	protected void initialized() {
		super.initialized();
		headText.setText("消息通知");
	}
	@Override
	protected void bindingData() {
	}
	public void back(View v){
		finish();
	}

}
