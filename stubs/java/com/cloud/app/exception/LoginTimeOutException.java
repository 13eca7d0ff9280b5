// Stand-in for the base library's exception for a replaced or unknown login token.
package com.cloud.app.exception;

public class LoginTimeOutException extends RuntimeException {

	public String strErr = "";

	public LoginTimeOutException() {
	}

	public LoginTimeOutException(String strErr) {
		super(strErr);
		this.strErr = strErr;
	}
}
