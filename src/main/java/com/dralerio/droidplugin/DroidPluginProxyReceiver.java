/*
 * Forwards every non-null broadcast to DroidPluginManagerService by retargeting the same Intent at
 * it and starting it, swallowing any failure.
 */
package com.dralerio.droidplugin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class DroidPluginProxyReceiver extends BroadcastReceiver {
    private static final String TAG = "DroidPluginProxyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        try {
            ComponentName componentName = new ComponentName(context, DroidPluginManagerService.class);
            // Only the component is replaced; the action and extras reach the service unchanged.
            intent.setComponent(componentName);
            // 启动组件
            context.startService(intent);
        } catch (Throwable throwable) {
            // ignored
        }
    }
}
