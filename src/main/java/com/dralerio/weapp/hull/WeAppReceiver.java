/*
 * Ignores null broadcasts and any action other than ACTION_MAIN, then logs and asks
 * WeAppActivityManager to start the process named in the "process_name" extra.
 */
package com.dralerio.weapp.hull;

import IxdaLor.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dralerio.weapp.engine.WeAppActivityManager;

public class WeAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent bIntent) {
        if (bIntent == null) {
            return;
        }
        String action = bIntent.getAction();
        if (!"com.dralerio.weapp.ACTION_MAIN".equals(action)) {
            return;
        }
        String processName = bIntent.getStringExtra("process_name");

        Logger.info("WeApp", "receive broadcast, start process:" + processName);

        // Null or empty names are still logged above but never reach startProcess.
        if (!TextUtils.isEmpty(processName)) {
            WeAppActivityManager.get().startProcess(context, processName);
        }
    }
}
