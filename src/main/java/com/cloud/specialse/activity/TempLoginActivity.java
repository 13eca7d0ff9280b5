/*
 * Shows a phone-number login screen and a find-password dialog, runs each request on a worker
 * thread and handles the reply on the UI handler. click validates the input and calls sendLogin,
 * or opens the dialog from initDialog, whose send button calls findPassword. Each worker posts a
 * Message code that receptionMessage dispatches: 1 carries the login JSON to analysisData, 3 shows
 * strErr, FIND_WIN confirms the reset, and -2333 means no server message instance. isLodingData is
 * set before a request starts and cleared in receptionMessage, so taps made while a request is in
 * flight are ignored.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.R;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.vo.UserInfo;
import com.grow.util.StringUtil;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.StringTool;
import leaf.mo.utils.ViewTool;

import org.json.JSONException;
import org.json.JSONObject;

public class TempLoginActivity extends BaseHandlerActivity {
	/**
	 * Message code posted by findPassword when the reset request succeeds; it must differ from 1,
	 * 3 and -2333, which the other replies use.
	 */
	private static final int FIND_WIN=2455;
	
	@ViewInject(id = R.id.ed_username)
	private EditText etName;
	@ViewInject(id = R.id.ed_password)
	private EditText etPassword;
	@ViewInject(id = R.id.topText)
	private TextView topText;
	@ViewInject(id = R.id.lyt_temp_login)
	private LinearLayout lytBack;
	@ViewInject(click = "click", id = R.id.btn_login)
	private Button btnLogin;
	@ViewInject(click = "click", id = R.id.quickregister)
	private Button btnRegister;
	@ViewInject(click = "click", id = R.id.findpassword)
	private Button btnFindPassword;
	String phoneNumString;
	private SignInPreferences userPreferencesInstance;
	/**
	 * First comma-separated field of the step/status string in a "300" login reply; it picks which
	 * verification screen opens.
	 */
	private String step = "";
	/**
	 * Find-password dialog, built once by initDialog and reused on later taps, so text typed
	 * earlier stays in its phone field.
	 */
	private LeafDialog dialog;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_login_temp;
	}

	@Override
	protected void setupViews() {
		topText.setText("");
		lytBack.setBackgroundResource(R.drawable.z_temp_login_bg);
	}

	@Override
	protected void initialized() {
		// Already logged-in users go straight to Home and this activity finishes;
		// userPreferencesInstance is assigned only on the other branch, and analysisData relies on
		// it.
		if (appContext.getUserPreferencesInstance().getLoginState()) {
			this.startActivity(HomeActivity.class);
			defaultFinish();
		} else {
			userPreferencesInstance = ((GrowApplication) appContext)
					.getUserPreferencesInstance();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void receptionMessage(Message msg) {
		// Every reply clears the spinner and the isLodingData guard first, whatever its code, so a
		// new request can start afterwards.
		dismissLoadingProgress();
		isLodingData = false;
		switch (msg.what) {
		case 1:
			analysisData((String) msg.obj);
			break;
		case 3:
			showShortToast(strErr);
			// Login and find-password share code 3, so the dialog is dismissed only if it has been
			// built.
			if(dialog!=null){
				dialog.dismiss();
			}
			break;
		case FIND_WIN:
			showShortToast("新密码已经发送到您的手机");
			dialog.dismiss();
			break;	
		case -2333:
			showShortToast("网络没有连接,请连接后重试");
			break;
		}

	}

	public void click(View v) {
		ViewTool.closeSoftInput(this);
		switch (v.getId()) {
		case R.id.btn_login:
			// The username is trimmed but the password is taken as typed, so spaces count toward
			// its length.
			String username = etName.getText().toString().trim();
			String password = etPassword.getText().toString();

			if (StringUtil.isEmpty(username)) {
				showShortToast("用户名不能为空");
				break;
			} else if (StringUtil.isEmpty(password)) {
				showShortToast("密码不能为空");
				break;
			}
			// The checks run in order and stop at the first failure: empty username, empty
			// password, fewer than six characters (for example "12345" is rejected), then the
			// phone-number format.
			if (password.length() < 6) {
				showShortToast("请输入6位以上密码");
				break;
			}
			
			if (!StringTool.isPhone2(username)) {
				showShortToast("请输入正确的手机号");
				break;
			}
			sendLogin(username, password);
			break;
		case R.id.quickregister:
			// Opens registration with request code 0x102; onActivityResult only forwards to the
			// superclass, so this screen does not act on the result.
			startActivityForResult(RegisterActivity.class, 0x102);
			break;
		case R.id.findpassword:
			initDialog();
			dialog.show();
			break;
		}
	}
	
	
	/**
	 * Builds the view and listeners only on the first call; the phone EditText is captured as
	 * final, so the send listener reads its current text on each tap.
	 */
	private void initDialog(){
		if(dialog==null){
			View layout=LayoutInflater.from(this).inflate(R.layout.dialog_findpassword, null);
			dialog=new LeafDialog(this);
			dialog.setContentView(layout);
			final EditText phoneNum = (EditText) layout.findViewById(R.id.findpw_ed_phonenum);
			phoneNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// let the soft keyboard show up for the dialog's input
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				}
			});
			
			layout.findViewById(R.id.findpw_cancle).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewTool.closeSoftInput(TempLoginActivity.this);
					dialog.dismiss();
				}
			});
			
			layout.findViewById(R.id.findpw_send).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewTool.closeSoftInput(TempLoginActivity.this);
					String phone = phoneNum.getText().toString().trim();
					if (StringUtil.isEmpty(phone)) {
						showShortToast("手机号不能为空!");
					} else if (!StringTool.isPhone2(phone)) {
						showShortToast("请输入正确的手机号!");
					} else {
						findPassword(phone);
					}
				}
			});
		}
	}
	
	protected void findPassword(final String phone) {
		// A request is skipped while another one is in flight, because isLodingData is shared with
		// sendLogin.
		if(!isLodingData){
			isLodingData = true;
			showLoadingProgress("正在帮您找回密码，请稍后", 1);
	
			this.startThread(new Runnable() {
	
				@Override
				public void run() {
					Message msg = new Message();
					// A null server message instance is posted as -2333, which receptionMessage
					// shows as a no-network toast.
					mMesg = appContext.getServersMsgInstance();
					if (mMesg != null) {
						try {
							((ServersMessage) mMesg).sendFindPwd(phone);
							msg.what = FIND_WIN;
						}  catch (NetCodeCloudException e) {
							strErr = e.strErr;
							msg.what = 3;
							ERR.printStackTrace(e);
						} catch (Exception e) {
							strErr = "发送验证码失败";
							msg.what = 3;
							ERR.printStackTrace(e);
						}
					} else {
						msg.what = -2333;
					}
					if (uIHandler != null) {
						uIHandler.sendMessage(msg);
					}
				}
			});
		}
		
	}
	
	private void sendLogin(final String phone, final String password) {
		if(!isLodingData){
			isLodingData = true;
			showLoadingProgress("", 1);
			
			this.startThread(new Runnable() {
				
				@Override
				public void run() {
					Message msg = new Message();
					mMesg = appContext.getServersMsgInstance();
					if (mMesg != null) {
						try {
							// The raw JSON reply travels in msg.obj, and analysisData parses it
							// later on the UI thread.
							msg.obj = ((ServersMessage) mMesg).sendLogin(phone, password);
							msg.what = 1;
						} catch (NetCodeCloudException e) {
							strErr = e.strErr;
							msg.what = 3;
							ERR.printStackTrace(e);
						} catch (Exception e) {
							strErr = "";
							msg.what = 3;
							ERR.printStackTrace(e);
						}
					} else {
						msg.what = -2333;
					}
					if (uIHandler != null) {
						uIHandler.sendMessage(msg);
					}
				}
			});
		}
	}

	private void analysisData(String json) {
		// Branches on the result code: the OK constant logs in, "300" means registered but not yet
		// verified, "102" means wrong credentials, and anything else shows data.msg from the
		// reply.
		if (PubUtils.ResultJson(json).equals(AnalysisSeversMessages.OK)) {
			UserInfo info = PubUtils.ResultJsonLoginInfo(json);
			// Account info and professions are saved before the login flag is set; then Home
			// starts and this screen finishes.
			userPreferencesInstance.saveLogin(info);
			String professions = PubUtils.getProfessions(json);
			userPreferencesInstance.setProfession(professions);
			// 保存登陆状态
			appContext.getUserPreferencesInstance().setLoginState(true);
			this.startActivity(HomeActivity.class);
			appContext.loginOutHX(true);
			defaultFinish();
		} else if (PubUtils.ResultJson(json).equals("300")) { // 未认证
			UserInfo info = PubUtils.ResultJsonLoginInfo(json);
			userPreferencesInstance.saveLogin(info);
			String professions = PubUtils.getProfessions(json);
			userPreferencesInstance.setProfession(professions);
			// Only the part before the first comma is used. For example, "1,0" gives step "1" and
			// opens ConfirmTwoActivity, "11" only shows a waiting-for-review toast, and any other
			// step opens nothing.
			step = PubUtils.JsonStepAndStatus(json).split(",")[0];
			if ("0".equals(step)) {
				showShortToast("");
				this.startActivity(ConfirmOneActvitity.class);
			} else if ("1".equals(step)) {
				showShortToast("");
				this.startActivity(ConfirmTwoActivity.class);
			} else if ("11".equals(step)) { // 11审核中
				showShortToast("您已认证完成，请耐心等待结果");
			}
		} else if (PubUtils.ResultJson(json).equals("102")) {
			showShortToast("您输入的账号密码有误");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(json);
				String msg = jsonObject.getJSONObject("data")
						.getString("msg");
				// An empty server message is replaced with a generic network-error text; a reply
				// without data.msg goes to the JSONException branch instead.
				if ("".equals(msg)) {
					msg = "当前网络异常，请稍侯再试";
				}
				showShortToast(msg);

			} catch (JSONException e) {
				showShortToast("");
			}
		}
	}
}
