package c.l.a.feed.wyyl;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.l.a.gson.FeedShareEntry;
import c.l.a.gson.FeedWyylDataEntry;

/**
 * 视频落地页底部的分享栏：分享奖励说明和分享按钮
 */
public class FeedBottomShareView extends LinearLayout {

    public interface ShareClickListener {
        void onShareClick();
    }

    public TextView shareView;
    private TextView rewardView;
    private ShareClickListener shareClickListener;

    public FeedBottomShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        rewardView = new TextView(context);
        addView(rewardView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        shareView = new TextView(context);
        shareView.setText("分享");
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareClickListener != null) {
                    shareClickListener.onShareClick();
                }
            }
        });
        addView(shareView);
    }

    public void setShareClickListener(ShareClickListener listener) {
        shareClickListener = listener;
    }

    public void bindData(Context context, FeedShareEntry.DataBean data, FeedWyylDataEntry entry) {
        FeedShareEntry.DataBean.ExtractRewardBean reward = data.getExtract_reward();
        if (reward != null && !TextUtils.isEmpty(reward.getTitle())) {
            rewardView.setText(Html.fromHtml(reward.getTitle()));
        } else {
            rewardView.setText("");
        }
    }
}
