package c.l.a.feed.wyyl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 视频落地页正文下的点赞、收藏、纠错栏
 */
public class FeedMidLikeView extends LinearLayout {

    public interface LikeClickListener {
        void onReportClick();

        void onCollectClick();

        void onLikeClick();
    }

    private TextView likeView;
    private TextView collectView;
    private TextView reportView;
    private String likeCount = "0";
    private boolean liked;
    private LikeClickListener likeClickListener;

    public FeedMidLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // shown once the detail's likes are wired (showLikeViews)
        setVisibility(GONE);
        likeView = addButton(context);
        collectView = addButton(context);
        reportView = addButton(context);
        reportView.setText("纠错");
        likeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeClickListener != null) {
                    likeClickListener.onLikeClick();
                }
            }
        });
        collectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeClickListener != null) {
                    likeClickListener.onCollectClick();
                }
            }
        });
        reportView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeClickListener != null) {
                    likeClickListener.onReportClick();
                }
            }
        });
        bindStatus(false, false);
    }

    private TextView addButton(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    public void bindStatus(boolean isCollected, boolean isLiked) {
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
