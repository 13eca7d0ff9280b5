// Stand-in for the base library's exception for a failed request or an error reply.
package com.cloud.app.exception;

public class NetCodeCloudException extends RuntimeException {

	public String strErr = "";

	public NetCodeCloudException(String strErr) {
		super(strErr);
		this.strErr = strErr;
	}
}
