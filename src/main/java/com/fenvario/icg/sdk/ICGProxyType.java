package com.fenvario.icg.sdk;

/**
 * 免流类型，与服务端返回的proxyType取值对应
 */
public enum ICGProxyType {
	HTTP(1), SOCKET(2);

	private int proxyType;

	ICGProxyType(int proxyType) {
		this.proxyType = proxyType;
	}

	public int getProxyType() {
		return proxyType;
	}
}
