/*
 * Binds a row of two side-by-side cards, the first from feedItem.detail and the second from
 * feedItem.summary. Each card has an image, a source label, a title, episode or duration text, a
 * score and a description. Clicking a card launches its own entry through FeedHelper. The two
 * descriptions are shown or hidden together and are always given the same line count.
 */
package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;

class TwoImageViewHolder extends BaseViewHolder {
    /**
     * Each card's ripple container; it also scopes the lookups of that card's own text views.
     */
    private View container1;
    private View container2;

    private ImageView leftImage1;
    private ImageView leftImage2;

    private TextView title1;
    private TextView title2;

    private TextView leftText1;
    private TextView rightText1;
    private TextView time1;
    private TextView score1;

    private TextView leftText2;
    private TextView rightText2;
    private TextView time2;
    private TextView score2;

    private TextView desc1;
    private TextView desc2;

    private TextView fromText1;
    private TextView fromText2;

    TwoImageViewHolder(final View itemView) {
        super(itemView);
        container1 = itemView.findViewById(R.id.image1_container);
        ViewHelper.setBackgroundSafely(container1, R.drawable.ripple_bg);
        container2 = itemView.findViewById(R.id.image2_container);
        ViewHelper.setBackgroundSafely(container2, R.drawable.ripple_bg);
        leftImage1 = (ImageView) itemView.findViewById(R.id.left_image1);
        leftImage2 = (ImageView) itemView.findViewById(R.id.left_image2);
        fromText1 = (TextView) itemView.findViewById(R.id.from_text1);
        fromText2 = (TextView) itemView.findViewById(R.id.from_text2);

        ViewHelper.setBackgroundSafely(itemView, R.drawable.ripple_bg);
        title1 = (TextView) itemView.findViewById(R.id.title1);
        title2 = (TextView) itemView.findViewById(R.id.title2);
        // Both cards reuse the left_text, right_text and time ids, so these lookups go through
        // each card's container to get the right view.
        leftText1 = (TextView) container1.findViewById(R.id.left_text);
        rightText1 = (TextView) container1.findViewById(R.id.right_text);
        time1 = (TextView) container1.findViewById(R.id.time);
        score1 = (TextView) container1.findViewById(R.id.score1);
        leftText2 = (TextView) container2.findViewById(R.id.left_text);
        rightText2 = (TextView) container2.findViewById(R.id.right_text);
        time2 = (TextView) container2.findViewById(R.id.time);
        score2 = (TextView) container2.findViewById(R.id.score2);

        desc1 = (TextView) itemView.findViewById(R.id.desc1);
        desc2 = (TextView) itemView.findViewById(R.id.desc2);
    }

    @Override
    public void setUpView(Object item, final int position, RecyclerView.Adapter adapter) {
        bindData((FeedItem) item, position, adapter);
    }

    public void bindData(final FeedItem feedItem, int position, RecyclerView.Adapter adapter) {
        // Both detail.pics and summary.pics must be non-empty, because index 0 is read
        // unconditionally.
        ImageLoader2.loadUrlImage(leftImage1, feedItem.detail.pics.get(0), R.drawable.feed_default_bg);
        ImageLoader2.loadUrlImage(leftImage2, feedItem.summary.pics.get(0), R.drawable.feed_default_bg);
        fromText1.setText("" + feedItem.detail.appName);
        fromText2.setText("" + feedItem.summary.appName);

        container1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedHelper.launchFeedItem(itemView.getContext(), feedItem.detail);
            }
        });
        container2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedHelper.launchFeedItem(itemView.getContext(), feedItem.summary);
            }
        });
        // An empty or null title collapses its view; a non-empty one shows it again, since a
        // recycled holder may have hidden it.
        if (TextUtils.isEmpty(feedItem.detail.title)) {
            title1.setVisibility(View.GONE);
        } else {
            if (title1.getVisibility() != View.VISIBLE) {
                title1.setVisibility(View.VISIBLE);
            }
            title1.setText(feedItem.detail.title);
        }
        if (TextUtils.isEmpty(feedItem.summary.title)) {
            title2.setVisibility(View.GONE);
        } else {
            if (title2.getVisibility() != View.VISIBLE) {
                title2.setVisibility(View.VISIBLE);
            }
            title2.setText(feedItem.summary.title);
        }

        // A card with a duration shows the time in place of the all-episodes text; a card without
        // one shows the all-episodes text instead.
        if (!TextUtils.isEmpty(feedItem.detail.duration)) {
            setVisibility(time1, View.VISIBLE);
            setVisibility(rightText1, View.GONE);
        } else {
            setVisibility(time1, View.GONE);
            setVisibility(rightText1, View.VISIBLE);
        }
        setText(leftText1, feedItem.detail.newestEpisode);
        setText(rightText1, feedItem.detail.allEpisode);
        setText(time1, feedItem.detail.duration);
        setText(score1, feedItem.detail.score);
        if (!TextUtils.isEmpty(feedItem.summary.duration)) {
            setVisibility(time2, View.VISIBLE);
            setVisibility(rightText2, View.GONE);
        } else {
            setVisibility(time2, View.GONE);
            setVisibility(rightText2, View.VISIBLE);
        }
        setText(leftText2, feedItem.summary.newestEpisode);
        setText(rightText2, feedItem.summary.allEpisode);
        setText(time2, feedItem.summary.duration);
        setText(score2, feedItem.summary.score);
        // The descriptions are hidden only when both are empty; if either has text, both views are
        // shown and the other card keeps a blank block of the same line count.
        if (TextUtils.isEmpty(feedItem.detail.content) && TextUtils.isEmpty(feedItem.summary.content)) {
            desc1.setVisibility(View.GONE);
            desc2.setVisibility(View.GONE);
        } else {
            desc1.setVisibility(View.VISIBLE);
            desc2.setVisibility(View.VISIBLE);
            desc1.setText(feedItem.detail.content);
            desc2.setText(feedItem.summary.content);
            // getWidth returns 0 before the views are laid out, which makes the line count below
            // fall back to 1.
            int width1 = desc1.getWidth();
            int width2 = desc2.getWidth();
            int widthNeed1 = feedItem.detail.content == null ? 0 : (int) desc1.getPaint().measureText(feedItem.detail.content);
            int widthNeed2 = feedItem.summary.content == null ? 0 : (int) desc2.getPaint().measureText(feedItem.summary.content);
            int widthRest1 = width1 - widthNeed1;
            int widthRest2 = width2 - widthNeed2;
            // Two lines when the text is wider than its view: for a 300 px view and text measuring
            // 420 px, the rest is -120 and the count is 2.
            int lineConut1 = widthRest1 < 0 && width1 != 0 ? 2 : 1;
            int lineConut2 = widthRest2 < 0 && width2 != 0 ? 2 : 1;
            // The larger count goes to both views, so if either card needs two lines, both get
            // two.
            int lineCount = Math.max(lineConut1, lineConut2);
            desc1.setLines(lineCount);
            desc2.setLines(lineCount);
        }
    }
}
