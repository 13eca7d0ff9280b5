/*
 * Fetches the expert's dynamic personal data with only the common parameters. The reply text goes
 * to the Handler as what=1, and any failure goes as what=0.
 */
package com.cloud.specialse.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.cloud.app.servers.HttpSend;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.details.ServersPath;

import leaf.mo.utils.ERR;

/**
 * 获取个人动态数据：成功 what=1 obj=回复文本，失败 what=0
 */
public class GetPersonTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private Handler handler;

	public GetPersonTask(Context context, Handler handler) {
		// The application context is both kept and cast to GrowApplication to reach the common
		// parameters.
		this.context = context.getApplicationContext();
		this.handler = handler;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return new HttpSend(context).sendPOSTRequest(ServersPath.DYNAMIC_PATH,
					((GrowApplication) context).getServersMsgInstance().getCommonParams(), "UTF-8");
		} catch (Exception e) {
			ERR.printStackTrace(e);
			// Exceptions are logged and turned into null, which onPostExecute reports as what=0.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null)
			handler.obtainMessage(1, result).sendToTarget();
		else
			handler.sendEmptyMessage(0);
	}
}
