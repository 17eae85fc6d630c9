// Stand-in for the mdad task SDK's PackageChangeReceiver: once the app of the current task is
// installed, it is opened so that its trial can start.
package IxdaLor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mdad.sdk.mduisdk.AppInfo;

public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        String packageName = intent.getData().getSchemeSpecificPart();
        LogUtil2.v("mdsdk", intent.getAction() + " " + packageName);
        AppInfo current = CurrentApp.getCurrentApp();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && current != null
                && packageName.equals(current.getPackageName())) {
            AppUtil.openApp(context, packageName);
        }
    }
}
