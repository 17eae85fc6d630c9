package c.l.a.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import IxdaLor.CoinClockManager;

import java.util.List;

/**
 * 资讯顶部的打卡栏：标题、打卡进度、倒计时按钮和四个可领取的金币
 */
public class FeedTopLayout extends LinearLayout {

    public interface OnCoinClickListener {
        /**
         * type is "clock_in_coin" for the clock button, otherwise the coin's type.
         */
        void onCoinClick(View view, String type, int rewardCount);
    }

    private TextView titleView;
    private TextView progressView;
    private TextView countdownView;
    private TextView btnView;
    private ProgressBar clockProgressBar;
    private final TextView[] coinViews = new TextView[4];
    private List<CoinClockManager.CoinInfo> coinItems;
    private int clockFlash;
    private OnCoinClickListener onCoinClickListener;

    public FeedTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        progressView = new TextView(context);
        header.addView(progressView);
        countdownView = new TextView(context);
        header.addView(countdownView);
        btnView = new TextView(context);
        btnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCoinClickListener != null) {
                    onCoinClickListener.onCoinClick(v, "clock_in_coin", clockFlash);
                }
            }
        });
        header.addView(btnView);
        addView(header);

        clockProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        clockProgressBar.setMax(100);
        addView(clockProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout coinRow = new LinearLayout(context);
        for (int i = 0; i < coinViews.length; i++) {
            final int index = i;
            TextView coinView = new TextView(context);
            coinView.setGravity(Gravity.CENTER);
            coinView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A coin that is still counting down or already taken gives nothing.
                    if (onCoinClickListener != null && coinItems != null && index < coinItems.size()
                            && coinItems.get(index).coinFlash > 0 && getCoinCountdown(index) == 0) {
                        CoinClockManager.CoinInfo coin = coinItems.get(index);
                        onCoinClickListener.onCoinClick(v, coin.type, coin.coinFlash);
                    }
                }
            });
            coinViews[i] = coinView;
            coinRow.addView(coinView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(coinRow);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBtnText(String text) {
        btnView.setText(text);
    }

    public void setProgress(String progress) {
        progressView.setText(progress);
    }

    public void setClockProgress(int percent) {
        clockProgressBar.setProgress(percent);
    }

    /**
     * A countdown of 0 shows the reward that the clock button gives now.
     */
    public void setClockCountdown(int seconds, int flash) {
        clockFlash = flash;
        if (seconds > 0) {
            countdownView.setText(formatSeconds(seconds));
        } else {
            countdownView.setText(flash > 0 ? "+" + flash : "");
        }
    }

    public void setCoinItems(List<CoinClockManager.CoinInfo> items) {
        coinItems = items;
        for (int i = 0; i < coinViews.length; i++) {
            bindCoin(i);
        }
    }

    /**
     * state 2 to 5 is the countdown tick of coin slot 1 to 4.
     */
    public void updateCoinState(List<CoinClockManager.CoinInfo> items, int state) {
        coinItems = items;
        int index = state - 2;
        if (index >= 0 && index < coinViews.length) {
            bindCoin(index);
        }
    }

    public void release() {
        onCoinClickListener = null;
        coinItems = null;
    }

    public void setOnCoinClickListener(OnCoinClickListener listener) {
        onCoinClickListener = listener;
    }

    private void bindCoin(int index) {
        TextView coinView = coinViews[index];
        if (coinItems == null || index >= coinItems.size()) {
            coinView.setVisibility(INVISIBLE);
            return;
        }
        int countdown = getCoinCountdown(index);
        int flash = coinItems.get(index).coinFlash;
        if (countdown > 0) {
            coinView.setVisibility(VISIBLE);
            coinView.setText(formatSeconds(countdown));
        } else if (flash > 0) {
            coinView.setVisibility(VISIBLE);
            coinView.setText("+" + flash);
        } else {
            coinView.setVisibility(INVISIBLE);
        }
    }

    private static int getCoinCountdown(int index) {
        switch (index) {
            case 0:
                return CoinClockManager.coinCountdown1;
            case 1:
                return CoinClockManager.coinCountdown2;
            case 2:
                return CoinClockManager.coinCountdown3;
            default:
                return CoinClockManager.coinCountdown4;
        }
    }

    private static String formatSeconds(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
