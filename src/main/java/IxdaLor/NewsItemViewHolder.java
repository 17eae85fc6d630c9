/*
 * Binds a single news post: author avatar, name and time, a title with optional description, a
 * source label, and at most one picture with a play badge for videos. Every view is looked up
 * through getView on each bind. A missing item or post is reported to EventTracker and left
 * undrawn.
 */
package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.feed.RichText;

import java.util.HashMap;
import java.util.Map;

public class NewsItemViewHolder extends BaseViewHolder {

    @Override
    public void setUpView(Object holder, int position, RecyclerView.Adapter adapter) {
        FeedItem feedItem = (FeedItem) holder;
        bind(feedItem, position, adapter);
    }

    public NewsItemViewHolder(View itemView) {
        super(itemView);

    }

    public void bind(FeedItem item, int position, RecyclerView.Adapter adapter) {

        ImageView headView = (ImageView) this.getView(R.id.head_img);

        int size = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.head_width);

        // A null item is logged as "null" and a null post with the item's tracking params; either
        // way the method returns before touching views, so the previous content stays.
        if (item == null || item.feedItem == null) {
            Map<String, String> mTracker = new HashMap<>();
            mTracker.put("error", ((item == null ? "null" : item.getTrackingParams())));
            EventTracker.onLabelEvent("feed_show_view_erro_7", "", mTracker);
            return;
        }

        ImageLoader2.loadCircleImage(headView, item.feedItem.authorPic, size/2, R.drawable.head);
        ((TextView)(this.getView(R.id.author))).setText(item.feedItem.author);
        ((TextView)(this.getView(R.id.time))).setText(item.feedItem.updateTime);

        RichText title = (RichText)(this.getView(R.id.content));
        TextView sub_desc = (TextView) this.getView(R.id.sub_desc);

        // Weibo posts show their content as the title and hide the description; other posts show
        // the title and show the description only when it is non-empty.
        if ("com.sina.weibo".equals(item.feedItem.package_name)) {
            title.setRichText(item.feedItem.content);
            sub_desc.setVisibility(View.GONE);
        } else {
            title.setRichText(item.feedItem.title);

            if (TextUtils.isEmpty(item.feedItem.content)) {
                sub_desc.setVisibility(View.GONE);
            } else {
                sub_desc.setVisibility(View.VISIBLE);
                sub_desc.setText(item.feedItem.content);
            }
        }

        title.setTextColor((item.feedItem.isReade ? this.itemView.getResources().getColor(R.color.feed_read) : this.itemView.getResources().getColor(R.color.feed_unread)));
        ((TextView)(this.getView(R.id.from_text))).setText(item.feedItem.apkName + FeedItem.getEmptyTag(item.feedItem));

        ImageView image1 = (ImageView)(this.getView(R.id.video_image));
        View play = this.getView(R.id.play);

        // A null picture list counts as zero pictures.
        int count = (item.feedItem.pics == null ? 0 : item.feedItem.pics.size());

        if (item.feedItem.isVideo){
            play.setVisibility(View.VISIBLE);
        }else{
            play.setVisibility(View.GONE);
        }

        // Only the first picture is loaded. With no pictures both the image and the play badge are
        // hidden, even for a video.
        if (count > 0) {

            image1.setVisibility(View.VISIBLE);

            ImageLoader2.loadImage(image1, item.feedItem.getImgUrl(0), R.drawable.feed_default_bg);
        } else {
            image1.setVisibility(View.GONE);
            play.setVisibility(View.GONE);
        }
    }

}
