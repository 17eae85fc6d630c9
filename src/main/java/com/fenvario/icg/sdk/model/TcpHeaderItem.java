package com.fenvario.icg.sdk.model;

import java.io.Serializable;

/**
 * 手动请求AppServer时连接的代理地址和要先发送的授权信息
 */
public class TcpHeaderItem implements Serializable {

	private static final long serialVersionUID = -2467503157302711371L;
	public final String proxyIp;
	public final int proxyPort;
	public final int proxySslPort;
	public final byte[] authInfo;

	public TcpHeaderItem(String proxyIp, int proxyPort, int proxySslPort, byte[] authInfo) {
		this.proxyIp = proxyIp;
		this.proxyPort = proxyPort;
		this.proxySslPort = proxySslPort;
		this.authInfo = authInfo;
	}
}
