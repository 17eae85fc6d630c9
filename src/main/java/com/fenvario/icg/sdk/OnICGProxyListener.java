package com.fenvario.icg.sdk;

/**
 * 代理服务监听器
 */
public interface OnICGProxyListener {

	/**
	 * 代理状态变化
	 */
	void onAgentStateChanged(boolean started, int status, String message);

	/**
	 * SDK调用异常
	 */
	void onExceptionResult(int status, String message);

	/**
	 * 定时查询到的余量提醒，流量单位为KB
	 */
	void onAppUserInfoReceive(int remindType, String remindDescription, long currTrafficBalance, long currTrafficLimit);

	/**
	 * 主动查询的余量提醒，流量单位为KB
	 */
	void onAppUserInfoReceiveForManual(int remindType, String remindDescription, long currTrafficBalance,
			long currTrafficLimit);
}
