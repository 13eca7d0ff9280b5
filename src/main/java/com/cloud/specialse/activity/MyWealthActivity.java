/*
 * Loads the point total and point history once, from bindingData. The worker thread calls
 * sendPointDetail, stores earnPoint in point, and turns each pageDatas row into a two-line string.
 * The list travels in msg.obj, and the UI thread shows the total and fills the ListView through a
 * simple ArrayAdapter.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.R;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;

import java.util.ArrayList;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.StringTool;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的财富：积分与积分明细
 */
public class MyWealthActivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.tv_text)
	private TextView tvPoint;
	@ViewInject(id = R.id.lv_list)
	private ListView list;

	/**
	 * Written on the worker thread and read on the UI thread only after message 1 arrives; it
	 * starts as "" so the label never shows null.
	 */
	private String point = "";

	@Override
	protected int getLayoutID() {
		return R.layout.activity_mywealth;
	}

	@Override
	protected void setupViews() {
	}

	@Override
	protected void bindingData() {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						JSONObject jo = new JSONObject(((ServersMessage) mMesg).sendPointDetail());
						// data is read before the code is checked, so an error reply without a
						// data object ends in "获取积分明细失败" rather than the server's message.
						JSONObject d = jo.getJSONObject("data");
						if (AnalysisSeversMessages.OK.equals(jo.getString("code"))) {
							point = d.getString("earnPoint");
							JSONArray rows = d.getJSONArray("pageDatas");
							ArrayList<String> texts = new ArrayList<String>();
							for (int i = 0; i < rows.length(); i++) {
								JSONObject o = rows.getJSONObject(i);
								texts.add(o.optString("desc") + "　" + o.optString("point") + "积分\n"
										+ StringTool.convertTime(o.optString("createTime")));
							}
							msg.obj = texts;
							msg.what = 1;
						} else {
							strErr = d.optString("msg");
							msg.what = 3;
						}
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
					} catch (Exception e) {
						strErr = "获取积分明细失败";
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

	@SuppressWarnings("unchecked")
	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case 1:
			tvPoint.setText("我的积分：" + point);
			// The cast matches the ArrayList<String> that run() puts in msg.obj with what 1; an
			// empty pageDatas gives an empty list.
			list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
					(ArrayList<String>) msg.obj));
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
