/*
 * Posts the expert's question-list request with step, reply and pageNum added to the common
 * parameters. The reply text is handed back to the Handler on the main thread. Any exception
 * during the request is logged and reported as what=3, with no detail.
 */
package com.cloud.specialse.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.cloud.app.servers.HttpSend;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.details.ServersPath;

import java.util.HashMap;

import leaf.mo.utils.ERR;

/**
 * 获取我的问题：成功 what=1 obj=回复文本，失败 what=3
 */
public class GetMyQuestionTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private Handler handler;
	private String step, reply, pageNum;

	public GetMyQuestionTask(Context context, Handler handler, String step, String reply, String pageNum) {
		// Keeps the application context rather than the caller's, and the cast below relies on it
		// being a GrowApplication.
		this.context = context.getApplicationContext();
		this.handler = handler;
		this.step = step;
		this.reply = reply;
		this.pageNum = pageNum;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			HashMap<String, String> p = ((GrowApplication) context).getServersMsgInstance().getCommonParams();
			// The three values are added to the map getCommonParams returns before the POST.
			p.put("step", step);
			p.put("reply", reply);
			p.put("pageNum", pageNum);
			return new HttpSend(context).sendPOSTRequest(ServersPath.MYQUESTION_PATH, p, "UTF-8");
		} catch (Exception e) {
			ERR.printStackTrace(e);
			// Null marks failure for onPostExecute; a request that succeeds but returns no text is
			// reported the same way.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread, so the Handler receives either the reply text as obj or only
		// what=3.
		if (result != null)
			handler.obtainMessage(1, result).sendToTarget();
		else
			handler.sendEmptyMessage(3);
	}
}
