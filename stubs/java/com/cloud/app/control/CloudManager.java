// Stand-in for the base library's shared texts.
package com.cloud.app.control;

public class CloudManager {

	private static final CloudManager INSTANCE = new CloudManager();

	public static CloudManager getInstance() {
		return INSTANCE;
	}

	public String getLoginConflict() {
		return "您的账号已在其他设备登录，请重新登录";
	}
}
