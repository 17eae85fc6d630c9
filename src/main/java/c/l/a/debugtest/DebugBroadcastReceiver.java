/*
 * A debug receiver that asks the runtime to collect garbage when it gets ACTION_DEBUG with a
 * behavior extra of "gc". The constants are compared first, so a null action or a null extra
 * simply fails to match.
 */
package c.l.a.debugtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DebugBroadcastReceiver extends BroadcastReceiver {

    private static String GC_COMMAND = "gc";
    public static String ACTION_DEBUG = "c.l.a.debug.action";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_DEBUG.equals(action)) {
            String behavior = intent.getStringExtra("behavior");
            if (GC_COMMAND.equals(behavior)) {
                System.gc();
            }
        }
    }

}
