package com.fenvario.icg.sdk.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 一条路由：原目的地址改走代理地址
 */
public class RouterItem implements Serializable {

	private static final long serialVersionUID = 6202345135879101745L;
	private String reg; // HTTP路由的地址规则
	private String oldDest_IP;
	private int oldDest_Port;
	private String xhost; // SOCKET路由的系统标识
	private String newDest_IP;
	private int newDest_Port;

	public RouterItem() {
	}

	/**
	 * HTTP路由：地址规则及其解析出的[ip:port!ip:port]列表走代理
	 */
	public RouterItem(String reg, String oldDestIps, String proxyIp, int proxyPort) {
		this.reg = reg;
		this.oldDest_IP = oldDestIps;
		this.newDest_IP = proxyIp;
		this.newDest_Port = proxyPort;
	}

	/**
	 * SOCKET路由：域名和端口走代理
	 */
	public RouterItem(String domain, int port, String proxyIp, int proxyPort, String systemId) {
		this.oldDest_IP = domain;
		this.oldDest_Port = port;
		this.xhost = systemId;
		this.newDest_IP = proxyIp;
		this.newDest_Port = proxyPort;
	}

	public String getReg() {
		return reg;
	}

	public String getOldDest_IP() {
		return oldDest_IP;
	}

	public void setOldDest_IP(String oldDest_IP) {
		this.oldDest_IP = oldDest_IP;
	}

	public int getOldDest_Port() {
		return oldDest_Port;
	}

	public void setOldDest_Port(int oldDest_Port) {
		this.oldDest_Port = oldDest_Port;
	}

	public String getXhost() {
		return xhost;
	}

	public String getNewDest_IP() {
		return newDest_IP;
	}

	public void setNewDest_IP(String newDest_IP) {
		this.newDest_IP = newDest_IP;
	}

	public int getNewDest_Port() {
		return newDest_Port;
	}

	public void setNewDest_Port(int newDest_Port) {
		this.newDest_Port = newDest_Port;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RouterItem)) {
			return false;
		}
		RouterItem item = (RouterItem) o;
		return TextUtils.equals(reg, item.reg) && TextUtils.equals(oldDest_IP, item.oldDest_IP)
				&& oldDest_Port == item.oldDest_Port && TextUtils.equals(xhost, item.xhost)
				&& TextUtils.equals(newDest_IP, item.newDest_IP) && newDest_Port == item.newDest_Port;
	}

	@Override
	public int hashCode() {
		return String.valueOf(oldDest_IP).hashCode() * 31 + oldDest_Port;
	}
}
