package c.l.a.feed.wyyl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.l.a.gson.FeedShareEntry;
import c.l.a.gson.FeedWyylDataEntry;

/**
 * 视频落地页底部的收藏、点赞、分享栏
 */
public class FeedBottomLikeView extends LinearLayout {

    public interface LikeClickListener {
        void onCollectClick();

        void onLikeClick();

        void onShareClick();
    }

    private TextView collectView;
    private TextView likeView;
    private TextView shareView;
    private String likeCount = "0";
    private boolean liked;
    private LikeClickListener likeClickListener;

    public FeedBottomLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // shown once the detail's likes are wired (showLikeViews)
        setVisibility(GONE);
        collectView = addButton(context);
        likeView = addButton(context);
        shareView = addButton(context);
        shareView.setText("分享");
        collectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeClickListener != null) {
                    likeClickListener.onCollectClick();
                }
            }
        });
        likeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeClickListener != null) {
                    likeClickListener.onLikeClick();
                }
            }
        });
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeClickListener != null) {
                    likeClickListener.onShareClick();
                }
            }
        });
        setCollectViewStatus(false);
        setLikeViewStatus(false);
    }

    private TextView addButton(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    /**
     * showShare is false when the page has no usable share info; the share button is then hidden.
     */
    public void bindData(Context context, FeedShareEntry.DataBean data, FeedWyylDataEntry entry,
                         boolean isCollected, boolean isLiked, boolean showShare) {
        shareView.setVisibility(showShare ? VISIBLE : GONE);
        setCollectViewStatus(isCollected);
        setLikeViewStatus(isLiked);
    }

    public void setShareClickListener(LikeClickListener listener) {
        likeClickListener = listener;
    }

    public void setCollectViewStatus(boolean isCollected) {
        collectView.setText(isCollected ? "已收藏" : "收藏");
    }

    public void setLikeCount(String count) {
        likeCount = count;
        setLikeViewStatus(liked);
    }

    public void setLikeViewStatus(boolean isLiked) {
        liked = isLiked;
        likeView.setText((isLiked ? "已赞 " : "点赞 ") + likeCount);
    }
}
