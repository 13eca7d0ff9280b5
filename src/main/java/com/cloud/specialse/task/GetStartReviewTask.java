/*
 * Asks the application's server helper for the review list on a background thread and maps the
 * answer to a Handler code. Parsing and storage of the list happen inside getReviewList, not here.
 */
package com.cloud.specialse.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.cloud.specialse.app.control.GrowApplication;

import leaf.mo.utils.ERR;

/**
 * 获取待点评的问题：有问题 what=1，没有 what=2，失败 what=0
 */
public class GetStartReviewTask extends AsyncTask<Void, Void, Integer> {
	private Context context;
	private Handler handler;

	public GetStartReviewTask(Context context, Handler handler) {
		this.context = context.getApplicationContext();
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// true becomes 1 and false becomes 2, so an empty list and a failure are told apart.
			return ((GrowApplication) context).getServersMsgInstance().getReviewList() ? 1 : 2;
		} catch (Exception e) {
			ERR.printStackTrace(e);
			// Any exception becomes 0, the failure code.
			return 0;
		}
	}

	@Override
	protected void onPostExecute(Integer what) {
		// The Integer is unboxed; doInBackground returns only 0, 1 or 2, never null.
		handler.sendEmptyMessage(what);
	}
}
