/*
 * Binds one feed row to a FeedItem: it loads the first picture with a default background, fills
 * the source, title, time, score, description, cast and episode texts, picks a star image, and
 * indents the text container. The constructor looks up every child view once, and each bind reuses
 * those references, while the indent is computed on the first bind and kept in the holder for
 * later binds. Entry is through setUpView, which casts the generic item and hands it to bindItem.
 */
package IxdaLor;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.AppBoxApplication;
import c.l.a.R;

/**
 * Row with an image on the left and a text block shifted right by one third of the usable width.
 */
public class FeedItemViewHolder2 extends BaseViewHolder {
    private ImageView imageView;
    private TextView fromText;
    private TextView titleText;
    private TextView descText;
    private TextView timeText;
    private TextView scoreText;
    private TextView starringText;
    private ImageView starImage;
    private int imageLeftMargin = 0;
    private RelativeLayout contentContainer;

    FeedItemViewHolder2(View itemView) {
        super(itemView);
        // The ripple background is set once per holder, not on each bind.
        ViewHelper.setBackgroundSafely(itemView,R.drawable.ripple_bg);
        imageView = (ImageView) itemView.findViewById(R.id.image);
        fromText = (TextView) itemView.findViewById(R.id.from_text);
        titleText = (TextView) itemView.findViewById(R.id.title);
        descText = (TextView) itemView.findViewById(R.id.desc);
        timeText = (TextView) itemView.findViewById(R.id.time);
        scoreText = (TextView) itemView.findViewById(R.id.score);
        starringText = (TextView) itemView.findViewById(R.id.starring);
        starImage = (ImageView) itemView.findViewById(R.id.star);
        contentContainer=(RelativeLayout)itemView.findViewById(R.id.content_container);
    }

    @Override
    public void setUpView(Object item, int position, RecyclerView.Adapter adapter) {
        // Any item that is not a FeedItem throws ClassCastException here.
        bindItem((FeedItem) item, position, adapter);
    }

    public void bindItem(FeedItem item, int position, RecyclerView.Adapter adapter) {
        // item.detail.pics must hold at least one entry, or get(0) throws.
        ImageLoader2.loadUrlImage(imageView,item.detail.pics.get(0),R.drawable.feed_default_bg);
        // Appending an empty string turns a null app name into the text "null" instead of passing
        // null.
        fromText.setText(item.detail.appName + "");
        titleText.setText(item.detail.title);
        setText(timeText, item.detail.duration);
        // A duration made only of digits counts as hidden. For example, "125" hides the view and
        // "02:05" shows it.
        setVisibility(timeText, TextUtils.isEmpty(item.detail.duration) || TextUtils.isDigitsOnly(item.detail.duration) ? View.GONE : View.VISIBLE);
        setText(scoreText, item.detail.score);
        setText(descText, item.detail.content);
        setText(starringText, item.detail.actors);
        setVisibility(starringText, TextUtils.isEmpty(item.detail.actors) ? View.GONE : View.VISIBLE);
        TextView leftText = (TextView) getView(R.id.left_text);
        TextView rightText = (TextView) getView(R.id.right_text);
        // This local shadows the field of the same name. From here on, visibility and text for the
        // time go through the view returned by getView.
        TextView timeText = (TextView) getView(R.id.time);
        // These calls override the time visibility set above. A duration shows the time and hides
        // the episode total; no duration does the reverse.
        if (!TextUtils.isEmpty(item.detail.duration)) {
            setVisibility(timeText, View.VISIBLE);
            setVisibility(rightText, View.GONE);
        } else {
            setVisibility(timeText, View.GONE);
            setVisibility(rightText, View.VISIBLE);
        }
        setText(leftText, item.detail.newestEpisode);
        setText(rightText, item.detail.allEpisode);
        // The duration is written again on the view the visibility branch above acted on.
        setText(timeText, item.detail.duration);
        int starRes = FeedItem.getStarDrawable(item.detail);
        // -1 means the item has no star rating.
        if (starRes == -1) {
            starImage.setVisibility(View.GONE);
        } else {
            starImage.setVisibility(View.VISIBLE);
            starImage.setImageResource(starRes);
        }
        // Computed once per holder; 0 means not computed yet. For example, width 1080, padding 30
        // and space 15 give (1080 − 60 − 30) / 3 + 30 = 360.
        if (imageLeftMargin==0) {
            // The width comes from the application's display metrics, so the margin follows the
            // full screen width, not the width of the parent list.
            Resources resources = AppBoxApplication.getRootContext().getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            int paddingLeft = resources.getDimensionPixelOffset(R.dimen.feed_item_paddingleft);
            int space = resources.getDimensionPixelOffset(R.dimen.feed_item_space);
            // Integer division drops any remainder before the left padding is added back.
            imageLeftMargin = (dm.widthPixels - paddingLeft * 2 - space * 2) / 3 + paddingLeft;
        }
        ((RelativeLayout.LayoutParams)contentContainer.getLayoutParams()).leftMargin = imageLeftMargin;
    }
}
