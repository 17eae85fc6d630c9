/*
 * Sends the stored intent as a broadcast from the stored context when run, catching any Throwable
 * so a failed send never reaches the thread running it.
 */
package IxdaLor;

import android.content.Context;
import android.content.Intent;

final class SendBroadcastRunnable implements Runnable {
    final Context context;
    final Intent intent;

    SendBroadcastRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            this.context.sendBroadcast(this.intent);
        } catch (Throwable throwable) {
            // failure is ignored
        }
    }

}
