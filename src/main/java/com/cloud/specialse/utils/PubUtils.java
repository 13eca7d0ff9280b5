/*
 * Shared helpers: reading code and data from server JSON without throwing, building user and share
 * objects from replies, string checks, toasts, MD5 and a package check. The JSON readers all fall
 * back to empty values, so a malformed reply gives empty fields instead of an exception.
 */
package com.cloud.specialse.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.cloud.specialse.R;
import com.cloud.specialse.vo.SharedInfo;
import com.cloud.specialse.vo.UserInfo;
import com.grow.util.Md5Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import leaf.mo.utils.StringTool;

import org.json.JSONObject;

/**
 * 公共工具：服务器回复的读取、字符串校验、提示
 */
public class PubUtils {
	/**
	 * Shared ImageLoader instance and display options for expert avatars; the expert icon stands
	 * in for an empty URI or a failed load.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	public static DisplayImageOptions options_h = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.icon_expert).showImageOnFail(R.drawable.icon_expert)
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * The "data" object of a reply; empty when the text is not JSON or has none.
	 */
	private static JSONObject data(String json) {
		// Never returns null, so callers can chain optString without checks.
		try {
			JSONObject data = new JSONObject(json).optJSONObject("data");
			return data == null ? new JSONObject() : data;
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/**
	 * 回复码，不是JSON时为""
	 */
	public static String ResultJson(String json) {
		try {
			// A reply with no code also gives "", because optString returns "" for a missing key.
			return new JSONObject(json).optString("code");
		} catch (Exception e) {
			return "";
		}
	}

	public static int getCode(String json) {
		try {
			// For example, "100" gives 100, while "" or non-numeric text throws
			// NumberFormatException and gives 0.
			return Integer.parseInt(ResultJson(json));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static UserInfo ResultJsonLoginInfo(String json) {
		JSONObject d = data(json);
		UserInfo info = new UserInfo();
		info.setUuid(d.optString("uuid"));
		info.setToken(d.optString("token"));
		info.setName(d.optString("name"));
		info.setHeadImg(d.optString("headImg"));
		info.setPhoneNo(d.optString("phoneNo"));
		return info;
	}

	public static UserInfo ResultJsonRegisterInfo(String json) {
		// Registration replies are read with the same fields as login replies.
		return ResultJsonLoginInfo(json);
	}

	public static String getProfessions(String json) {
		return data(json).optString("professional");
	}

	/**
	 * "step,status"
	 */
	public static String JsonStepAndStatus(String json) {
		JSONObject d = data(json);
		// For example, step "2" and status "1" give "2,1"; missing fields leave that side empty,
		// as in ",1".
		return d.optString("step") + "," + d.optString("status");
	}

	public static SharedInfo getShareInfo(String json) {
		JSONObject d = data(json);
		return new SharedInfo(d.optString("code"), d.optString("target"), d.optString("title"),
				d.optString("content"), d.optString("pic"));
	}

	public static String getNullcharacterStr(String str) {
		// Removes every whitespace character, inside the text as well as at the ends; str must not
		// be null.
		return str.replaceAll("\\s", "");
	}

	public static boolean isNotEmptyString(String str) {
		return str != null && str.length() > 0;
	}

	public static boolean isMobil(String phone) {
		return StringTool.isPhone2(phone);
	}

	public static boolean isNullRegister(String phone, String password, String passwordAgain) {
		// True when any of the three is null or empty; it does not compare the two passwords.
		return !isNotEmptyString(phone) || !isNotEmptyString(password) || !isNotEmptyString(passwordAgain);
	}

	public static void showInfo(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void toastShowLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static String transformMD5(String str) {
		return Md5Util.encode(str);
	}

	/**
	 * 是否安装了该应用
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		try {
			// Only existence is tested; the returned info is discarded.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
