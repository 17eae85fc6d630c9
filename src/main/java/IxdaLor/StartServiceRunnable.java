/*
 * Starts the service named by the stored intent from the stored context when run, catching and
 * dropping any Throwable the start throws.
 */
package IxdaLor;

import android.content.Context;
import android.content.Intent;

final class StartServiceRunnable implements Runnable {
    final Context context;
    final Intent intent;

    StartServiceRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            this.context.startService(this.intent);
        } catch (Throwable throwable) {
            // failure is ignored
        }
    }

}
