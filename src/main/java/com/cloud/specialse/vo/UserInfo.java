/*
 * Holds the user data returned after login or registration: an id, a token, a name, a head image
 * and a phone number. Each is a plain String, and each setter assigns its value without any check.
 */
package com.cloud.specialse.vo;

/**
 * 登录或注册返回的用户信息
 */
public class UserInfo {
	private String uuid;
	private String token;
	private String name;
	private String headImg;
	private String phoneNo;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
}
