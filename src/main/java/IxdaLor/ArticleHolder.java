/*
 * Fills an article card from a FeedItem's detail: author avatar, name, update time, rich-text
 * content and source app name. A video preview with a play icon is shown only for video articles
 * that carry at least one picture.
 */
package IxdaLor;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.feed.RichText;

/**
 * 文章
 */
public class ArticleHolder extends BaseViewHolder {
    public ArticleHolder(View view) {
        super(view);
    }

    @Override
    public void setUpView(Object data, int position, RecyclerView.Adapter adapter) {
        FeedItem feedItem = (FeedItem) data;
        bindData(feedItem, position, adapter);
    }

    public void bindData(FeedItem feedItem, int position, RecyclerView.Adapter adapter) {

        ImageView headImageView = (ImageView) getView(R.id.head_img);
        Resources res = itemView.getContext().getResources();
        int feedPadding = res.getDimensionPixelOffset(R.dimen.head_width);
        // The loader gets half of the head_width dimension as its transform value, with the head
        // drawable as placeholder.
        ImageLoader2.loadTransformedImage(headImageView, feedItem.detail.authorPic, feedPadding / 2, R.drawable.head);
        ((TextView) getView(R.id.author)).setText(feedItem.detail.author);
        ((TextView) getView(R.id.time)).setText(feedItem.detail.updateTime);
        RichText commentText = (RichText) getView(R.id.content);
        commentText.setRichText(feedItem.detail.content);
        TextView fromText = (TextView) getView(R.id.from_text);
        String fromStr = feedItem.detail.appName;
        // Concatenating with an empty string turns a null app name into the text "null".
        fromText.setText("" + fromStr);
        ImageView imageView = (ImageView) getView(R.id.video_image);
        View playView = getView(R.id.play);
        int pictureCount = feedItem.detail.pics == null ? 0 : feedItem.detail.pics.size();
        // A video with no pictures hides both the preview and the play icon; only the first
        // picture is used as the preview.
        if ((feedItem.detail.isVideo) && pictureCount > 0) {
            imageView.setVisibility(View.VISIBLE);
            playView.setVisibility(View.VISIBLE);
            String url = feedItem.detail.pics.get(0);
            ImageLoader2.loadUrlImage(imageView, url, R.drawable.feed_default_bg);
        } else {
            imageView.setVisibility(View.GONE);
            playView.setVisibility(View.GONE);
        }
    }
}
