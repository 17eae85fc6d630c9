package IxdaLor;

import android.content.Context;

/**
 * The hooks rewrite calls only while the plugin manager runs in this process.
 */
public class HookEnabler {

    public static boolean isEnabled(Context context) {
        return context != null && PluginManager2.getInstance().isPluginServiceRunning();
    }
}
