package IxdaLor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {
    private String lastAction = null;

    public ScreenReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // lastAction is overwritten on every broadcast, including USER_PRESENT, which triggers
        // nothing.
        lastAction = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
            PluginPreInstaller.cancelPreInstall();
        } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
            PluginPreInstaller.resumePreInstall();
        } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
        }
    }
}
