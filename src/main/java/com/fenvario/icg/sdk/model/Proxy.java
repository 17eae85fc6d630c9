/*
 * Process-wide routing table of RouterItem entries, each mapping an original destination to a new
 * one, kept in a static list behind a fair read-write lock. add registers entries without
 * duplicates. getByOld looks up an entry by its original address and isProxy by its new address.
 * getRouterStr serializes the whole table into one string.
 */
package com.fenvario.icg.sdk.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Proxy implements Serializable {

	private static List<RouterItem> routerItems = new ArrayList<RouterItem>();
	/**
	 * A fair lock grants access in arrival order, so a writer in add is not starved by a steady
	 * stream of readers.
	 */
	private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

	public static void add(RouterItem item) {
		lock.writeLock().lock();
		try {
			// Duplicates are judged by RouterItem.equals.
			if (!routerItems.contains(item)) {
				routerItems.add(item);
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	public static RouterItem getByOld(String ip, int port) {
		lock.readLock().lock();
		try {
			for (RouterItem item : routerItems) {
				// The first match wins; the IP is compared ignoring case, the port exactly, and
				// each entry's old IP must be non-null.
				if (item.getOldDest_IP().equalsIgnoreCase(ip) && item.getOldDest_Port() == port) {
					return item;
				}
			}
			// 如果没有登记过，就用原地址返回
			RouterItem item = new RouterItem();
			item.setOldDest_IP(ip);
			item.setOldDest_Port(port);
			item.setNewDest_IP(ip);
			item.setNewDest_Port(port);
			return item;
		} finally {
			lock.readLock().unlock();
		}
	}

	public static String getRouterStr() {
		StringBuilder builder = new StringBuilder();
		lock.readLock().lock();
		try {
			for (RouterItem item : routerItems) {
				if (!TextUtils.isEmpty(item.getReg())) {
					builder.append(item.getReg());
					builder.append(",");
				}
				builder.append(item.getOldDest_IP());
				if (item.getOldDest_Port() != 0) {
					builder.append(":");
					builder.append(item.getOldDest_Port());
					builder.append(",");
					builder.append(item.getXhost());
				}
				builder.append(",");
				builder.append(item.getNewDest_IP());
				builder.append(":");
				builder.append(item.getNewDest_Port());
				builder.append("|");
			}
		} finally {
			lock.readLock().unlock();
		}
		// Drops the trailing "|" after the last entry; an empty table returns "".
		return builder.toString().length() > 0 ? builder.toString().substring(0, builder.toString().length() - 1)
				: builder.toString();
	}

	public static int isProxy(String ip, int port) {
		lock.readLock().lock();
		try {
			for (RouterItem item : routerItems) {
				// Returns 1 when ip:port is the new destination of any entry, otherwise -1.
				if (item.getNewDest_IP().equalsIgnoreCase(ip) && item.getNewDest_Port() == port) {
					return 1;
				}
			}
			return -1;
		} finally {
			lock.readLock().unlock();
		}
	}
}
