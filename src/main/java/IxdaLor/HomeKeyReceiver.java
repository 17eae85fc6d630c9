package IxdaLor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class HomeKeyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS
            String reason = intent.getStringExtra("reason");

            // The reason extra may be absent, and calling equals on the literal keeps a null
            // reason from matching.
            if ("homekey".equals(reason)) {
                // 表示按了home键,程序直接进入到后台
                Bundle bundle = new Bundle();
                bundle.putString("pkg_name", context.getPackageName());
                // call() blocks until the provider answers, and its returned Bundle is discarded.
                context.getContentResolver().call(Uri.parse("content://c.l.a.contentprovider.ApkContentProvider/appboxhotapk"), "on_plugin_home_click", null, bundle);
            }
        }
    }
}
