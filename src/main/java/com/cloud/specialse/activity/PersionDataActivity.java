/*
 * Edits the user's profile and head image. setupViews fills the first two fields from
 * SignInPreferences, and Save sends seven form fields through updateExpert. The photo and album
 * buttons open UpdateHeadImage, and a RESULT_OK coming back triggers request(null), which uploads
 * _temp.jpg from the disk cache directory. Both paths share request(), which updates prefs on
 * success and reports back through uIHandler.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.R;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.AppTool;
import leaf.mo.utils.ERR;

import org.json.JSONObject;

/**
 * 个人资料：修改资料（updateExpert），拍照或从相册选取头像并上传
 */
public class PersionDataActivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.lyt_form)
	private LinearLayout form;
	@ViewInject(click = "click", id = R.id.btn_photo)
	private Button btnPhoto;
	@ViewInject(click = "click", id = R.id.btn_album)
	private Button btnAlbum;
	@ViewInject(click = "click", id = R.id.btn_send)
	private Button btnSave;

	private SignInPreferences prefs;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_persiondata;
	}

	@Override
	protected void setupViews() {
		// prefs must be set here before any request, because run() writes to it on success.
		prefs = ((GrowApplication) appContext).getUserPreferencesInstance();
		field(0).setText(prefs.getUserName());
		field(1).setText(prefs.getProfession());
	}

	@Override
	protected void bindingData() {
	}

	/**
	 * The form's fields in updateExpert's order.
	 */
	private EditText field(int i) {
		// Index 0 is the name and index 1 the profession, matching how setupViews fills them and
		// how run() saves them back.
		return (EditText) form.getChildAt(i);
	}

	public void click(View v) {
		if (v.getId() == R.id.btn_send) {
			// Exactly seven fields are read, whatever the child count, and unlike step one, blank
			// values are not rejected and are sent as empty strings.
			String[] s = new String[7];
			for (int i = 0; i < s.length; i++)
				s[i] = field(i).getText().toString().trim();
			request(s);
		} else {
			Intent intent = new Intent(this, UpdateHeadImage.class);
			// true for the camera button and false for the album button.
			intent.putExtra("IS_PHOTO", v.getId() == R.id.btn_photo);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK starts the upload, which reads <disk cache dir>/_temp.jpg, so that file
		// must exist by then.
		if (resultCode == RESULT_OK)
			request(null);
	}

	/**
	 * null: uploads the cropped head image; else saves the profile fields.
	 */
	private void request(final String[] s) {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						ServersMessage m = (ServersMessage) mMesg;
						JSONObject jo = new JSONObject(s == null ? m.sendHead(AppTool
								.getDiskCacheDir(PersionDataActivity.this) + "/_temp.jpg") : m.updateExpert(s[0],
								s[1], s[2], s[3], s[4], s[5], s[6]));
						JSONObject d = jo.getJSONObject("data");
						if (AnalysisSeversMessages.OK.equals(jo.getString("code"))) {
							if (s == null) {
								// getString throws if headImg is absent, so an OK reply without it
								// is reported as "保存失败".
								prefs.setHeadImg(d.getString("headImg"));
							} else {
								// The name comes from the reply when it has one and otherwise from
								// the submitted value; the profession is always the submitted
								// value.
								prefs.setUserName(d.optString("name", s[0]));
								prefs.setProfession(s[1]);
							}
							msg.what = 1;
						} else {
							strErr = d.optString("msg");
							msg.what = 3;
						}
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
					} catch (Exception e) {
						strErr = "保存失败";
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
			showShortToast("保存成功");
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
