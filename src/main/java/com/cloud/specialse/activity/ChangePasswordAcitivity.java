/*
 * Lets the user change the password: click validates the three fields on the main thread, and
 * ChangePassword sends the old and new password on a worker thread and posts the outcome.
 * receptionMessage turns each code into a toast and closes the screen only on 1. Code 2 is a
 * non-OK server code, OLD_PW_ERR is server code "101", 3 shows strErr, and -2333 means no server
 * instance.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.R;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.exception.NetCodeGrowException;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;
import com.cloud.specialse.utils.PubUtils;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;
import leaf.mo.utils.ViewTool;

import org.json.JSONObject;

public  class ChangePasswordAcitivity extends BaseHandlerActivity {

	@ViewInject(click = "click", id = R.id.btn_confirmPwd)
	private TextView btn_confirmPwd;
	
	@ViewInject(id =R.id.newPwd )
	private EditText newPwdEditText;
	@ViewInject(id =R.id.newPwdAgain )
	private EditText newPwdAgainEditText;
	@ViewInject(id =R.id.oldPwd )
	private EditText oldPwdEditText;
	@ViewInject(id = R.id.headText)
	private TextView headText;
	
	SignInPreferences  userPreferencesInstance;
	private String oldPwd,newPwd,newPwdAgain;
	/**
	 * Message code for server reply "101"; its value must stay distinct from the other codes
	 * handled in receptionMessage.
	 */
	protected  static final short OLD_PW_ERR=37;
	private String phone;//手机号码
	@Override
	protected int getLayoutID(){
		return R.layout.activity_changepassword;
	}
	@Override
	protected void receptionMessage(Message msg) {
		dismissLoadingProgress();
		switch (msg.what) {
			case -2333: {
				showShortToast("网络连接异常");
				break;
			}
			case 1:{
				showShortToast("修改成功");
				// Only a successful change closes the screen; every other code leaves the form
				// open for another try.
				defaultFinish();
				
				break;
			}
			case 2: {
				showShortToast("修改失败");
				break;
			}
			case 3:
				// In the exception paths the worker thread sets strErr before sending the message,
				// either from a NetCodeGrowException or as a fixed failure text.
				showShortToast(strErr);
				break;
			case OLD_PW_ERR:
				showShortToast("原密码错误，请重新修改");
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void bindingData() {

	}
	@Override
	protected void initialized() {
	    userPreferencesInstance =((GrowApplication)appContext).getUserPreferencesInstance();
		headText.setText("修改密码");
		phone=userPreferencesInstance.getPhoneNo();
	}
	@Override
	protected void setupViews() {
	}
	
	public void back(View v){
		finish();
	}
	public void click(View v){
		switch (v.getId()) {
		case R.id.btn_confirmPwd:{
			ViewTool.closeSoftInput(this);
			oldPwd= PubUtils.getNullcharacterStr(oldPwdEditText.getText().toString());
			newPwd= PubUtils.getNullcharacterStr(newPwdEditText.getText().toString());
			newPwdAgain= PubUtils.getNullcharacterStr(newPwdAgainEditText.getText().toString());
			// The checks run in order and stop at the first failure: all fields filled, new length
			// 6 to 16, both new entries equal, new differs from old.
			if(!PubUtils.isNotEmptyString(oldPwd)||!PubUtils.isNotEmptyString(newPwd)||!PubUtils.isNotEmptyString(newPwdAgain)){
				showShortToast("请完整填写信息");
				break;
			}
			// Example: a 5-character or 17-character new password is rejected here without
			// clearing any field.
			if(newPwd.length()<6||newPwd.length()>16){
				PubUtils.toastShowLong(getApplicationContext(), "请输入6到16位的有效密码");
			}
			else if(!newPwd.equals(newPwdAgain)){
				// A mismatch clears both new-password fields but keeps the old password.
				setEmpty();
				showShortToast("2次输入的新密码不一致,请重新输入");
				
			}else{
				if(oldPwd.equals(newPwd)){
					setEmpty();
					showToast("原密码和新密码相同，请重新输入新密码");
				}else{
					ChangePassword(oldPwd,newPwd);
				}
			}
			
			break;
			}
		default:
			break;
		}
	}

	
	/**
	 * Clears the two new-password inputs and their cached values, leaving the old password field
	 * as typed.
	 */
	private void setEmpty(){
		newPwdEditText.setText("");
		newPwdAgainEditText.setText("");
		newPwd="";
		newPwdAgain="";
		
	}
	
	
	protected void ChangePassword(final  String  oldPwd, final String newPwd) {

		// Opened here and closed by receptionMessage for every result code.
		showLoadingProgress("正在密码修改，请稍后",1);
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						msg.obj = ((ServersMessage) mMesg).sendChangePwd(oldPwd,newPwd);
						
						LL.i("修改——————"+msg.obj.toString());
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						if(jsonObject.has("code")){
							// OK is checked first; any other code except "101" counts as a plain
							// failure (2), while a reply without "code" goes to 3.
							if (AnalysisSeversMessages.OK.equals(jsonObject.getString("code"))) {
								msg.what=1;
								}
							else if("101".equals(jsonObject.getString("code")))
							{
								msg.what=OLD_PW_ERR;
							}
							else {
								msg.what = 2;
							}
						}else{
							msg.what = 3;
						}
					}catch (NetCodeGrowException e) {
						// Uses the error text the exception carries; any other exception falls
						// back to a fixed failure text.
						strErr = e.strErr;
						msg.what = 3;
						ERR.printStackTrace(e);
					}catch (Exception e) {
						strErr="修改失败！";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				}else{
					msg.what = -2333;
				}
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}



}
