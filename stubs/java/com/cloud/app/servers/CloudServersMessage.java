// Stand-in for the base library's server access base: the sender and the common request parameters.
package com.cloud.app.servers;

import android.net.Uri;

import com.cloud.app.control.CloudApplication;

import java.util.HashMap;

public abstract class CloudServersMessage {

	protected CloudApplication context;
	protected HttpSend mSend;

	public CloudServersMessage(CloudApplication context) {
		this.context = context;
		mSend = new HttpSend(context);
	}

	protected abstract int setUserType();

	public HashMap<String, String> getCommonParams() {
		UserPreferences user = context.getUserPreferencesInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uuid", user.getUserUuid());
		params.put("token", user.getToken());
		params.put("userType", String.valueOf(setUserType()));
		return params;
	}

	public String getStrCommonParams() {
		UserPreferences user = context.getUserPreferencesInstance();
		return "uuid=" + Uri.encode(user.getUserUuid()) + "&token=" + Uri.encode(user.getToken()) + "&userType="
				+ setUserType();
	}
}
