/*
 * Shows one small red-packet item: a countdown text, a progress bar for the remaining charge time,
 * and an image. The constructor inflates the layout into the view itself and caches the child
 * views. setNeedChargeTime and setRedPackImg then work on those cached children, and each does
 * nothing if its lookup found no text or image view.
 */
package c.l.a.views.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.R;

public class TinyRedPackItemView extends RelativeLayout {

    private View item_content;
    private TextView need_time;
    private ImageView red_pack_img;
    private ProgressBar progress;

    public TinyRedPackItemView(Context context) {
        this(context , null);
    }

    public TinyRedPackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_tiny_red_pack_item , this);
        item_content = findViewById(R.id.item_content);
        need_time = (TextView) findViewById(R.id.need_time);
        red_pack_img = (ImageView) findViewById(R.id.red_pack_img);
        progress = (ProgressBar) findViewById(R.id.progress);
    }


    /**
     * Formats a second count as zero-padded hours, minutes and seconds joined by colons; for 3725
     * it gives 1 hour, 62 % 60 = 2 minutes and 5 seconds, so "01:02:05". Only parts below 10 get a
     * leading zero.
     */
    public static String secondsToTimeStr(long totalSecond) {
        String timeStr = "";
        long hour = 0;
        long minute = 0;
        long second = 0;
        long tempSecond = 0;

        tempSecond = totalSecond / 60 / 60;
        hour = tempSecond % 60;
        timeStr = hour + "";
        if (hour < 10) {
            timeStr = "0" + hour;
        }

        tempSecond = totalSecond / 60;
        minute = tempSecond % 60;
        String minuteStr = minute + "";
        if (minute < 10) {
            minuteStr = "0" + minute;
        }
        timeStr = timeStr + ":" + minuteStr;
        second = totalSecond % 60;
        String secondStr = second + "";
        if (second < 10) {
            secondStr = "0" + second;
        }
        timeStr = timeStr + ":" + secondStr;
        return timeStr;
    }

    public void setNeedChargeTime(long need_second, long totalSecond){
        if(need_time != null){
            if(need_second > 0){
                progress.setVisibility(VISIBLE);
                // Progress is the elapsed share in percent, computed in long before the cast; with
                // totalSecond 3600 and need_second 900 it is 2700 * 100 / 3600 = 75.
                int d = (int) ((totalSecond - need_second) * 100L / totalSecond);
                progress.setProgress(d);
                need_time.setVisibility(VISIBLE);
                need_time.setText(secondsToTimeStr(need_second));
            }else{
                // With no time left, both the bar and the text are hidden, though the text is
                // still set.
                need_time.setVisibility(GONE);
                progress.setVisibility(GONE);
                need_time.setText(secondsToTimeStr(need_second));
            }
        }
    }

    public void setRedPackImg(int resid) {
        if(red_pack_img != null){
            red_pack_img.setImageResource(resid);
        }
    }

}
