package com.fenvario.icg.sdk.common;

public enum WorkEnvironment {
	PRODUCTION /** 生产环境 */
}
