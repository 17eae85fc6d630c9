/*
 * Serializable base result holding an int status (SUCCESS by default), a message, a code string
 * and an arbitrary data payload; AgentEntity extends it with proxy fields.
 */
package com.fenvario.icg.sdk.model;

import com.fenvario.icg.sdk.ICGProxyStatus;
import com.fenvario.icg.sdk.util.LogUtil;

import java.io.Serializable;

public class BaseEntity implements Serializable{

	private static final long serialVersionUID = -6368716140006685827L;
	public int result = ICGProxyStatus.SUCCESS;
	public String msg;
	public String code;
	/**
	 * Kept private and reached only through getData and setData. Because it is typed Object,
	 * serializing an entity fails if the stored value is not Serializable.
	 */
	private Object data;
	
	public BaseEntity(){
		super();
	}
	/**
	 * <p>
	 * 结果有异常时候构造此类，message由statusCode中取得；
	 * </p>
	 * 
	 * @param statusCode
	 *            状态码
	 */
	public BaseEntity(int statusCode) {
		// The message comes from getDescription, so a code without a case gets "其他异常".
		this(statusCode, ICGProxyStatus.getDescription(statusCode));
	}
	
	/**
	 * @param result
	 *            0:成功
	 * @param msg
	 *            提示msg
	 */
	public BaseEntity(int result, String msg) {
		super();
		this.result = result;
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public String getMsg() {
		return msg;
	}

	public int getResult() {
		return result;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Unlike the two-argument overload, this one also logs the code and text through LogUtil.e.
	 */
	public void setError(int statusCode) {
		this.setResult(statusCode);
		this.setMsg(ICGProxyStatus.getDescription(statusCode));
        LogUtil.e("请求响应码: " + this.result + "," + "结果描述:" + this.msg);        
	}
	
	public void setError(int statusCode, String desc) {
		this.setResult(statusCode);
		this.setMsg(desc);
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public void setResult(int result) {
		this.result = result;
	}
}
