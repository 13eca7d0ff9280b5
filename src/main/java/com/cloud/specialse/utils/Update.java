package com.cloud.specialse.utils;

import android.content.Context;

import leaf.mo.utils.AppTool;

/**
 * 版本更新
 */
public class Update {
	/**
	 * 是否需要提示更新
	 */
	public static boolean needUpVersion = true;

	/**
	 * 新版本下载地址
	 */
	public static String url = "";

	/**
	 * The installed versionCode, compared with the server's currentVersionInside.
	 */
	public static int getVersionName(Context context) {
		return AppTool.getPackageInfo(context).versionCode;
	}
}
