/*
 * Binds a feed post shown as a title over three picture slots with a source label, plus an
 * optional dislike button. Views are looked up once in the constructor, and bind fills them from
 * item.feedItem. AppConfig2 decides whether the delete button appears and whether the title is
 * bold. A missing item or post is logged to EventTracker and leaves the previous content in place.
 */
package IxdaLor;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class TitleImagesViewHolder extends BaseViewHolder {
    TextView titleView;
    ImageView image1;
    ImageView image2;
    ImageView image3;
    TextView fromText;
    RelativeLayout deleteButton;

    @Override
    public void setUpView(Object holder, int position, RecyclerView.Adapter adapter) {
        FeedItem feedItem = (FeedItem) holder;
        bind(feedItem, position, adapter);
    }

    public TitleImagesViewHolder(View itemView) {
        super(itemView);


        titleView = (TextView) itemView.findViewById(R.id.title);
        image1 = (ImageView) itemView.findViewById(R.id.image1);
        image2 = (ImageView) itemView.findViewById(R.id.image2);
        image3 = (ImageView) itemView.findViewById(R.id.image3);
        fromText = (TextView) itemView.findViewById(R.id.from_text);
        deleteButton = (RelativeLayout)itemView.findViewById(R.id.img_del);
        RippleHelper.setBackgroundResourceSafe(itemView, R.drawable.ripple_bg);
    }

    public void bind(final FeedItem item, final int position, RecyclerView.Adapter adapter) {
        // A null item is logged as "null" and a null post with the item's tracking params; the
        // return happens before any view is changed.
        if (item == null || item.feedItem == null) {
            Map<String, String> mTracker = new HashMap<>();
            mTracker.put("error", ((item == null ? "null" : item.getTrackingParams())));
            EventTracker.onLabelEvent("feed_show_view_erro_m", "", mTracker);
            return;
        }

        this.titleView.setText(item.feedItem.title);

        int count = item.feedItem.pics.size();


        // The delete button shows only when the layout has one, the post is recommended and
        // recommendFlag is "1"; a tap opens the dislike popup for this position and item.
        if(deleteButton != null && item.feedItem.isRecommend && (AppConfig2.recommendFlag.equals("1"))){
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FeedDeleteHelper.showDislikePopup(deleteButton, position, item);
                        }
                    });
        }else if(deleteButton != null){
            deleteButton.setVisibility(View.GONE);
        }
        
        if (titleView != null) {
            // Only titleStyle "A" makes the title bold; any other value, including null, gives
            // normal weight, since Objects.equals tolerates null.
            if (Objects.equals(AppConfig2.titleStyle, "A")) {
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
        
        // The first image is always requested. The second and third are requested only when that
        // many pictures exist, and otherwise show the default background.
        ImageLoader2.loadImage(image1, item.feedItem.getImgUrl(0), R.drawable.feed_default_bg);

        if (count > 1) {
            ImageLoader2.loadImage(image2, item.feedItem.getImgUrl(1), R.drawable.feed_default_bg);
        } else {
            // Setting the default background explicitly also clears a picture left in this slot
            // from a recycled binding.
            image2.setImageResource(R.drawable.feed_default_bg);
        }

        if (count > 2) {
            ImageLoader2.loadImage(image3, item.feedItem.getImgUrl(2), R.drawable.feed_default_bg);
        } else {
            image3.setImageResource(R.drawable.feed_default_bg);
        }
        
        this.fromText.setText(item.feedItem.apkName + FeedItem.getEmptyTag(item.feedItem));

        // Read posts use the feed_read colour and unread posts use feed_unread.
        titleView.setTextColor((item.feedItem.isReade ? this.itemView.getResources().getColor(R.color.feed_read) : this.itemView.getResources().getColor(R.color.feed_unread)));
    }

}
