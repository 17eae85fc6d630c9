package IxdaLor;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count-down that can be paused and resumed: pause keeps the time left, resume goes on from it.
 */
public abstract class AdCountDownTimer {
    private final long countDownInterval;
    private long millisLeft;
    private long stopTime;
    private boolean running;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            millisLeft = stopTime - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                running = false;
                millisLeft = 0;
                onFinish();
            } else {
                onTick(millisLeft);
                handler.postDelayed(this, Math.min(countDownInterval, millisLeft));
            }
        }
    };

    public AdCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisLeft = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized void start() {
        running = true;
        stopTime = SystemClock.elapsedRealtime() + millisLeft;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public synchronized void pause() {
        if (running) {
            millisLeft = stopTime - SystemClock.elapsedRealtime();
            running = false;
            handler.removeCallbacks(tick);
        }
    }

    public synchronized void resume() {
        if (!running && millisLeft > 0) {
            start();
        }
    }

    public synchronized void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
