package IxdaLor;

import android.content.Context;

/**
 * Whether the service hooks answer calls themselves: they do in the plugin processes.
 */
public class HookSettings {

    public static boolean isEnabled(Context context) {
        return context != null && ApplicationBootstrap.isSubProcess(context);
    }
}
