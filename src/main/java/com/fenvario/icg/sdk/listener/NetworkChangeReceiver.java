/*
 * Broadcast receiver that turns connectivity changes into messages on a Handler supplied by the
 * caller. It sends REAPPLY_AGENT when the active network matches the WorkMode given at
 * construction. It sends STOP_AGENET on a mismatch or on disconnect. The last mode seen is kept in
 * currentMode, so repeated broadcasts for the same kind of network are ignored. networkType is
 * read once in the constructor and onReceive does not update it.
 */
package com.fenvario.icg.sdk.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.fenvario.icg.sdk.common.Constants;
import com.fenvario.icg.sdk.common.WorkMode;
import com.fenvario.icg.sdk.util.LogUtil;
import com.fenvario.icg.sdk.util.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
	private Handler handler;
	private WorkMode workMode; // 用户指定的网络选择
	/**
	 * Starts as null, so the first connected broadcast always gets past the same-mode check.
	 */
	private WorkMode currentMode; // 当前网络连接方式
	private int networkType = 0;

	public NetworkChangeReceiver(Context context, Handler handler, WorkMode modeOption) {
		this.handler = handler;
		this.workMode = modeOption;
		networkType = NetworkUtil.getNetworkType(context);
	}

	public int getNetworkType() {
		return networkType;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取连接状态
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwi = connectivityManager.getActiveNetworkInfo();
		if (nwi != null && nwi.isConnected()) {
			WorkMode mode = WorkMode.NONE;
			// Classifies by type-name text: any name containing "WIFI" counts as WIFI, and every
			// other connected type counts as NORMAL.
			if (nwi.getTypeName().contains("WIFI")) {
				mode = WorkMode.WIFI;
			} else {
				mode = WorkMode.NORMAL;
			}
			if (mode == currentMode) {
				return;
			} else {
				currentMode = mode;
			}

            LogUtil.d("network change to " + NetworkUtil.getNetworkTypeName(context));
			int netType = nwi.getType();
			// This decision uses the numeric type rather than the name. A type other than
			// TYPE_WIFI or TYPE_MOBILE, or a workMode of NONE, leads to the stop branch; for
			// example, workMode WIFI with mobile data connected gives start false and sends
			// STOP_AGENET.
			boolean start = netType == ConnectivityManager.TYPE_WIFI && workMode == WorkMode.WIFI
					|| netType == ConnectivityManager.TYPE_MOBILE && workMode == WorkMode.NORMAL;
			if (start) {
			    LogUtil.d("network changed, start proxy!");
				Message msg = handler.obtainMessage();
				msg.what = Constants.REAPPLY_AGENT;
				msg.sendToTarget();
			} else { // 模式不对，负责转发的服务清一下
			    LogUtil.d("network changed, close proxy!");
				Message stop = handler.obtainMessage();
				// Queued GET_AGENT_DELAY messages are removed before the stop is sent, so none of
				// them is handled after it.
				handler.removeMessages(Constants.GET_AGENT_DELAY);
				stop.what = Constants.STOP_AGENET;
				stop.sendToTarget();
			}
		} else { // 断网的时候
		    // Reset to NONE so that the next connection, even of the same kind as before, counts
		    // as a change.
		    currentMode = WorkMode.NONE;
            LogUtil.d("network close, cancle proxy!");
			Message stop = handler.obtainMessage();
			handler.removeMessages(Constants.GET_AGENT_DELAY);
			stop.what = Constants.STOP_AGENET;
			stop.sendToTarget();
		}
	}
}
