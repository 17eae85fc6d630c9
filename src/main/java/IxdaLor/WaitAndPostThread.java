/*
 * A named thread that calls setTimeout(120000L) on the PluginManager singleton when its service is
 * not ready, then posts the runnable so it runs on the handler's thread.
 */
package IxdaLor;

import android.content.Intent;
import android.os.Handler;

final class WaitAndPostThread extends Thread {
    final Handler handler;
    final Runnable runnable;
    final Intent intent;

    WaitAndPostThread(String threadName, Handler handler, Runnable runnable, Intent intent) {
        super(threadName);
        this.handler = handler;
        this.runnable = runnable;
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            if (!PluginManager.getInstance().isServiceReady()) {
                PluginManager.getInstance().setTimeout(120000L);
            }
            // If the manager throws an exception, the post is skipped and the runnable never runs.
            this.handler.post(this.runnable);
        } catch (Exception e) {
            // failure is ignored
        }
    }
}
