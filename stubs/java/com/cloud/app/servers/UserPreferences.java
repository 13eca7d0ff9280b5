// Stand-in for the base library's stored user (SharedPreferences "user").
package com.cloud.app.servers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

public class UserPreferences {

	private static final List<String> UPDATE = Arrays.asList("currentVersionInside", "updateDesc", "forceUpdate",
			"downloadURL");

	protected SharedPreferences sp;

	public UserPreferences(Context context) {
		sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	private String get(String key) {
		return sp.getString(key, "");
	}

	private void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public boolean getLoginState() {
		return sp.getBoolean("loginState", false);
	}

	public void setLoginState(boolean state) {
		sp.edit().putBoolean("loginState", state).commit();
	}

	public String getUserUuid() {
		return get("userUuid");
	}

	public void setUserUuid(String v) {
		put("userUuid", v);
	}

	public String getToken() {
		return get("token");
	}

	public void setToken(String v) {
		put("token", v);
	}

	public String getUserName() {
		return get("userName");
	}

	public void setUserName(String v) {
		put("userName", v);
	}

	public String getHeadImg() {
		return get("headImg");
	}

	public void setHeadImg(String v) {
		put("headImg", v);
	}

	public String getPhoneNo() {
		return get("phoneNo");
	}

	public void setPhoneNo(String v) {
		put("phoneNo", v);
	}

	public String getCurrentVersionInside() {
		return get("currentVersionInside");
	}

	public void setCurrentVersionInside(String v) {
		put("currentVersionInside", v);
	}

	public String getUpdateDesc() {
		return get("updateDesc");
	}

	public void setUpdateDesc(String v) {
		put("updateDesc", v);
	}

	public String getForceUpdate() {
		return get("forceUpdate");
	}

	public void setForceUpdate(String v) {
		put("forceUpdate", v);
	}

	public String getDownloadURL() {
		return get("downloadURL");
	}

	public void setDownloadURL(String v) {
		put("downloadURL", v);
	}

	// Forgets the user; the stored update fields stay.
	public void clear() {
		SharedPreferences.Editor e = sp.edit();
		for (String key : sp.getAll().keySet())
			if (!UPDATE.contains(key))
				e.remove(key);
		e.commit();
	}
}
