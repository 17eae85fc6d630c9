/*
 * Checked exception carrying an ICGProxyStatus code plus a message, which defaults to that code's
 * description.
 */
package com.fenvario.icg.sdk.exception;

import com.fenvario.icg.sdk.ICGProxyStatus;

public class ICGProxyException extends Exception{

    private static final long serialVersionUID = 1297158768434016028L;
    /**错误码 */
	private int status = 0;
	/**错误消息 */
	public String message = null;

	public ICGProxyException(int statusCode) {
	    // The text comes from getDescription, so a code with no case, such as SUCCESS, gets
	    // "其他异常".
	    this(statusCode, ICGProxyStatus.getDescription(statusCode));
	}
	
	public ICGProxyException(int statusCode, String errorMessage) {
		super("proxy exception, status:" + statusCode + ", error:" + errorMessage);
		this.status = statusCode;
		this.message = errorMessage;
	}

	@Override
	public String getMessage() {
		// Built from the fields rather than from the text passed to super, so a later change to
		// the public message field shows up here.
		return "proxy exception, statusCode:" + status + ", error:" + message;
	}

	/**
	 * @return 状态码
	 */
	public int getStatus() {
		return status;
	}
}
