package IxdaLor;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mdad.sdk.mduisdk.R;

/**
 * Keeps a toast on screen longer than LENGTH_LONG by showing it again every 3 s until the duration
 * timer ends.
 */
public class ToastHelper {
    private boolean hidden = true;
    private Toast toast;
    private Context context;
    private View layout;
    private Handler handler;
    private String message;
    private SpannableStringBuilder styledMessage;
    private DurationTimer timer;
    private TextView messageView;

    public ToastHelper(Context activity) {
        context = activity;
        toast = new Toast(context);

        // Binds to the looper of the constructing thread, so the constructor must run on a looper
        // thread.
        handler = new Handler();
        LayoutInflater inflater = LayoutInflater.from(context);
        layout = inflater.inflate(R.layout.mdtec_ui_toast_long, null);
        messageView = layout.findViewById(R.id.tv_toast);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        hidden = true;
    }

    /**
     * Highlights the first "[...]" including both brackets, plus the character before "分钟" through
     * "分钟". For "还需5分钟完成" (length 7), timeIndex is 3 and 3 < 5, so "5分钟" is coloured. "分钟" at the
     * very end of the message is never coloured.
     */
    public void showCountdownMessage(int durationMillis, String msg) {
        message = msg;
        styledMessage = new SpannableStringBuilder(message);

        ForegroundColorSpan forcegroundSpan = new ForegroundColorSpan(0xFFFFFF00);       // 黄色
        ForegroundColorSpan forcegroundSpanTime = new ForegroundColorSpan(0xFFFFFF00);   // 黄色

        String cs = "[";
        String ce = "]";
        String time = "分钟";

        int startIndex = msg.indexOf(cs);
        int endIndex = msg.indexOf(ce);
        int timeIndex = msg.indexOf(time);

        // A "]" that comes before the first "[" means no bracket highlight.
        if (startIndex >= 0 && endIndex > startIndex && endIndex < msg.length()) {
            styledMessage.setSpan(forcegroundSpan, startIndex, endIndex + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if(timeIndex - 1 >=0 && timeIndex < msg.length() - time.length()) {
            styledMessage.setSpan(forcegroundSpanTime, timeIndex - 1, timeIndex + time.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        messageView.setText(styledMessage);

        // A new timer is built and started only when hidden. While a toast is
        // showing, only the text changes and the earlier timer keeps running.
        if (hidden) {
            timer = new DurationTimer(durationMillis, 1000);
            timer.start();
            hidden = false;
            showToast();
        }
    }

    /**
     * Only the first occurrence of token is coloured, and token must not be null.
     */
    public void showHighlighted(int durationMillis, String msg, String token) {
        message = msg;
        styledMessage = new SpannableStringBuilder(message);

        ForegroundColorSpan forcegroundSpan = new ForegroundColorSpan(0xFFFFFF00);

        int index = msg.indexOf(token);
        int endIndex = index + token.length();

        if (index >= 0) {
            styledMessage.setSpan(forcegroundSpan, index, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        messageView.setText(styledMessage);

        if (hidden) {
            timer = new DurationTimer(durationMillis, 1000);
            timer.start();
            hidden = false;
            showToast();
        }
    }

    /**
     * Reschedules itself every 3000 ms. cancel() removes the pending run and sets hidden, which
     * ends the loop.
     */
    void showToast() {
        if (hidden) {
            return;
        }
        // 每 3 秒重新显示一次，直到 hidden 被置为 true
        toast = new Toast(context);

        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        messageView.setText(styledMessage);
        toast.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showToast();
            }
        }, 3000);
    }

    class DurationTimer extends CountDownTimer {
        public DurationTimer(long millisInFuture, long intervalMillis) {
            super(millisInFuture, intervalMillis);
        }

        @Override
        public void onFinish() {
            // cancel() sets hidden, which stops the showToast repost loop.
            ToastHelper.this.cancel();
        }

        @Override
        public void onTick(long l) {
        }
    };
}
