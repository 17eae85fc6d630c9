package IxdaLor;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a worker thread and hands its result to onPostExecute on the main thread.
 */
public abstract class AsyncLauncher {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract Object doInBackground();

    public void onPostExecute(Object result) {
    }

    public final void execute(Void... params) {
        new Thread("AsyncLauncher") {
            @Override
            public void run() {
                final Object result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }.start();
    }
}
