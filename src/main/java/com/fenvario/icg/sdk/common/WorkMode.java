package com.fenvario.icg.sdk.common;

/**
 * NORMAL stands for a connected network that is not WIFI, which NetworkChangeReceiver pairs with
 * TYPE_MOBILE.
 */
public enum WorkMode {
	NORMAL, /** GPRS 网络 */
	WIFI, /** WIFI网络 */
	NONE /** 无网络 */
}
