package com.fenvario.icg.sdk.common;

/**
 * 代理申请过程的状态
 */
public enum ProxyStatus {
	AGENT_INITING, /** 申请中 */
	AGENTING, /** 代理中 */
	AGENT_NOT_NEED, /** 不需要代理 */
	AGENT_ERROR /** 出错 */
}
