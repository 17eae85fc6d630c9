package com.fenvario.icg.sdk.util;

import android.util.Log;

import com.fenvario.icg.sdk.common.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK日志：调试开关打开时输出调试信息，并缓存日志内容
 */
public class LogUtil {

	private static boolean debug = false;
	private static boolean cacheEnabled = true;
	private static final List<String> cache = new ArrayList<String>();

	public static void setDebug(boolean enabled) {
		debug = enabled;
	}

	/**
	 * 关闭缓存时清空已缓存的日志
	 */
	public static synchronized void setCacheEnabled(boolean enabled) {
		cacheEnabled = enabled;
		if (!enabled) {
			cache.clear();
		}
	}

	public static void d(String msg) {
		if (debug) {
			Log.d(Constants.SDK_NAME, msg);
			keep("D", msg);
		}
	}

	public static void i(String msg) {
		Log.i(Constants.SDK_NAME, msg);
		keep("I", msg);
	}

	public static void w(String msg) {
		Log.w(Constants.SDK_NAME, msg);
		keep("W", msg);
	}

	public static void e(String msg) {
		Log.e(Constants.SDK_NAME, msg);
		keep("E", msg);
	}

	private static synchronized void keep(String level, String msg) {
		if (debug && cacheEnabled) {
			cache.add(level + "/" + msg);
		}
	}
}
