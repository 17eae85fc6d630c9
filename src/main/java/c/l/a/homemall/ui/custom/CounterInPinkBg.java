package c.l.a.homemall.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A count-down of seconds shown as "HH:MM:SS" in white on pink. tick() takes one second off;
 * the owner formats the time left and sets it with setTimeText.
 */
public class CounterInPinkBg extends TextView {

    private int time;

    public CounterInPinkBg(Context context) {
        this(context, null);
    }

    public CounterInPinkBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#FF6A8E"));
        setTextColor(Color.WHITE);
    }

    public void setTime(int seconds) {
        this.time = seconds;
    }

    public int getTime() {
        return time;
    }

    /**
     * Stops at 0.
     */
    public void tick() {
        if (time > 0) {
            time--;
        }
    }

    public void setTimeText(String hours, String minutes, String seconds) {
        setText(hours + ":" + minutes + ":" + seconds);
    }
}
