/*
 * Handles alert settings, the update check and logout. click opens AlertActivity for tv_alert, and
 * calls request with isVersion true only for tv_update, so any other clicked view means logout.
 * The update check saves version info to UserPreferences, sets Update.needUpVersion and reports
 * whether the server's internal version is higher than the local one. Logout informs the server if
 * it can, then clears user info and returns RESULT_OK.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.servers.UserPreferences;
import com.cloud.specialse.R;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.utils.Update;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;

import org.json.JSONObject;

/**
 * 设置：消息通知、检查更新（保存版本信息，首页据此提示更新）、退出登录（返回 RESULT_OK）
 */
public class SettingActivity extends BaseHandlerActivity {
	/**
	 * A what code distinct from 1, 3 and -2333, used only for logout.
	 */
	private static final int LOGOUT = 2;

	@ViewInject(click = "click", id = R.id.tv_alert)
	private TextView tvAlert;
	@ViewInject(click = "click", id = R.id.tv_update)
	private TextView tvUpdate;
	@ViewInject(click = "click", id = R.id.tv_logout)
	private TextView tvLogout;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_setting;
	}

	@Override
	protected void setupViews() {
	}

	@Override
	protected void bindingData() {
	}

	public void click(View v) {
		if (v.getId() == R.id.tv_alert)
			startActivity(AlertActivity.class);
		else
			request(v.getId() == R.id.tv_update);
	}

	private void request(final boolean isVersion) {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				// Logout is tested before mMesg, so it never ends in -2333.
				if (!isVersion) {
					// The user is logged out here even when the server cannot be told.
					try {
						if (mMesg != null)
							((ServersMessage) mMesg).submitLoginout();
					} catch (Exception e) {
						ERR.printStackTrace(e);
					}
					msg.what = LOGOUT;
				} else if (mMesg != null) {
					try {
						JSONObject jo = new JSONObject(((ServersMessage) mMesg).sendGetVersion());
						JSONObject d = jo.getJSONObject("data");
						if (AnalysisSeversMessages.OK.equals(jo.getString("code"))) {
							// the fields HomeActivity reads for its update dialog
							UserPreferences p = appContext.getUserPreferencesInstance();
							String version = d.getString("currentVersionInside");
							p.setCurrentVersionInside(version);
							p.setUpdateDesc(d.optString("updateDesc"));
							p.setForceUpdate(d.optString("forceUpdate"));
							p.setDownloadURL(d.optString("downloadURL"));
							// Set on every OK reply, whether or not the version turns out to be
							// newer.
							Update.needUpVersion = true;
							// For example, "12" against a local 10 gives true, and a blank value
							// gives false without parsing. A non-numeric value throws and shows
							// "检查更新失败", even though the preferences were already written.
							msg.obj = PubUtils.isNotEmptyString(version.trim())
									&& Integer.parseInt(version.trim()) > Update.getVersionName(appContext);
							msg.what = 1;
						} else {
							strErr = d.optString("msg");
							msg.what = 3;
						}
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
					} catch (Exception e) {
						strErr = "检查更新失败";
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

	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case 1:
			showShortToast((Boolean) msg.obj ? "发现新版本，回到首页即可更新" : "当前已是最新版本");
			break;
		case LOGOUT:
			// User info is cleared before RESULT_OK is set, so the caller sees a logged-out state.
			appContext.clearUserInfo();
			setResult(RESULT_OK);
			finish();
			break;
		case 3:
			showShortToast(strErr);
			break;
		case -2333:
			showShortToast("网络没有连接,请连接后重试");
			break;
		}
	}

	public void back(View v) {
		finish();
	}
}
