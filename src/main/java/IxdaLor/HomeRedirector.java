package IxdaLor;

import android.content.Context;
import android.content.Intent;

import c.l.a.AppBoxApplication;

/**
 * A plugin that goes home returns to the host's own start screen instead of the system launcher.
 */
public class HomeRedirector {

    public static void goHome() {
        Context context = AppBoxApplication.getHostContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
