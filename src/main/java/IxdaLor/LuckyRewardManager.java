package IxdaLor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import c.l.a.R;

/**
 * The lucky double red packet of the home navigation: keeps the times, rewards and centre icon
 * of the last bound item and shows them in a window under the navigation.
 */
public class LuckyRewardManager {
    private static LuckyRewardManager instance;
    private String envelopeTimes;
    private String envelopeRewards;
    private String centerIcon;
    private PopupWindow popupWindow;

    public static synchronized LuckyRewardManager getInstance() {
        if (instance == null) {
            instance = new LuckyRewardManager();
        }
        return instance;
    }

    public void setEnvelopeTimes(String envelopeTimes) {
        this.envelopeTimes = envelopeTimes;
    }

    public void setEnvelopeRewards(String envelopeRewards) {
        this.envelopeRewards = envelopeRewards;
    }

    public void setCenterIcon(String centerIcon) {
        this.centerIcon = centerIcon;
    }

    /**
     * doubled picks the title of a doubled reward. One window at a time; a tap on it closes it.
     */
    public void showLuckyWindow(Context context, View anchorView, boolean doubled) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.lucky_reward_window, null);
        ImageView icon = (ImageView) contentView.findViewById(R.id.lucky_center_icon);
        if (TextUtils.isEmpty(centerIcon)) {
            icon.setImageResource(R.drawable.red_envelope_double_icon);
        } else {
            ImageLoader2.loadImage(icon, centerIcon, R.drawable.red_envelope_double_icon);
        }
        ((TextView) contentView.findViewById(R.id.lucky_title)).setText(
                doubled ? R.string.lucky_window_title_double : R.string.lucky_window_title);
        ((TextView) contentView.findViewById(R.id.lucky_rewards)).setText(getRewardText());
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * Pairs the comma-separated times with the rewards, one line each: "12:00,18:00" and "10,20"
     * give "12:00  10" and "18:00  20".
     */
    String getRewardText() {
        String[] times = TextUtils.isEmpty(envelopeTimes) ? new String[0] : envelopeTimes.split(",");
        String[] rewards = TextUtils.isEmpty(envelopeRewards) ? new String[0] : envelopeRewards.split(",");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < Math.max(times.length, rewards.length); i++) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(i < times.length ? times[i].trim() : "");
            builder.append("  ");
            builder.append(i < rewards.length ? rewards[i].trim() : "");
        }
        return builder.toString();
    }
}
