/*
 * Downloads the installer at Update.url into the app's disk cache and then opens the system
 * package installer on the file. The work runs on its own thread, and the service stops itself
 * whether the download succeeds or fails.
 */
package com.cloud.specialse.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.cloud.app.assist.CloudFIleGetNET;
import com.cloud.specialse.utils.Update;

import java.io.File;

import leaf.mo.utils.AppTool;
import leaf.mo.utils.ERR;

/**
 * 下载新版本安装包(Update.url)到缓存目录，完成后打开安装界面
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null because the service is only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reads the URL once when the command arrives; a later change to Update.url does not
		// affect a download already running.
		final String url = Update.url;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String path = CloudFIleGetNET.getFile2NET(url, AppTool.getDiskCacheDir(DownloadService.this), true);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
					// Needed because the activity is started from a Service context, which has no
					// task of its own.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					ERR.printStackTrace(e);
				}
				// Runs after both success and failure, so the service never outlives the attempt.
				stopSelf();
			}
		}).start();
		// Not restarted if killed, so a download cut short is not retried.
		return START_NOT_STICKY;
	}
}
