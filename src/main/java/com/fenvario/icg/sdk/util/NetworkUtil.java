package com.fenvario.icg.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络和设备信息
 */
public class NetworkUtil {

	private static Context context;

	/**
	 * 记下应用上下文，之后传入空上下文时使用
	 */
	public static void init(Context ctx) {
		if (ctx != null) {
			context = ctx.getApplicationContext();
		}
	}

	private static NetworkInfo active(Context ctx) {
		Context c = ctx != null ? ctx : context;
		if (c == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	/**
	 * 网络是否已连接
	 */
	public static boolean isConnected(Context ctx) {
		return active(ctx) != null;
	}

	/**
	 * 是否移动网络
	 */
	public static boolean isMobile(Context ctx) {
		NetworkInfo info = active(ctx);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 是否WIFI网络
	 */
	public static boolean isWifi(Context ctx) {
		NetworkInfo info = active(ctx);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 网络类型，无网络时为-1
	 */
	public static int getNetworkType(Context ctx) {
		NetworkInfo info = active(ctx);
		return info == null ? -1 : info.getType();
	}

	public static String getNetworkTypeName(Context ctx) {
		NetworkInfo info = active(ctx);
		return info == null ? "NONE" : info.getTypeName();
	}

	/**
	 * IMSI，没有权限或没有SIM卡时为空串
	 */
	public static String getImsi(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) (ctx != null ? ctx : context)
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}
}
