package IxdaLor;

import android.os.CountDownTimer;

/**
 * A count-down that tells its callback the seconds left at each interval.
 */
public class CountDownTicker extends CountDownTimer {

    private ListPageCallbacks callback;

    public CountDownTicker(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setCallback(ListPageCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (callback != null) {
            callback.onCountDownTick((int) (millisUntilFinished / 1000));
        }
    }

    @Override
    public void onFinish() {
    }
}
