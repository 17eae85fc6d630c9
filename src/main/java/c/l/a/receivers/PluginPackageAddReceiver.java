/*
 * When a package broadcast arrives, refreshes the app list unless the data URI's authority names a
 * package already known as a plugin.
 */
package c.l.a.receivers;

import IxdaLor.AppListManager;
import IxdaLor.PluginManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PluginPackageAddReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, such as from a null data URI, is caught and dropped.
        try {
            Uri packageUri = intent.getData();
            if (!PluginManager.getInstance().hasPlugin(packageUri.getAuthority())) {
                AppListManager.getInstance().refresh(false, true);
            }
        } catch (Exception e) {

        }

    }
}
