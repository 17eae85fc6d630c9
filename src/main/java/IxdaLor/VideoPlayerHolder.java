package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import c.l.a.R;

import com.bumptech.glide.Glide;

/**
 * A feed video that plays in the list: its cover and a list player set up with the item's url.
 */
public class VideoPlayerHolder extends BaseViewHolder<FeedAdItem> {

    public VideoPlayerHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setUpView(FeedAdItem item, int position, RecyclerView.Adapter adapter) {
        if (item == null || item.feedItem == null) {
            return;
        }
        BaseVideoPlayer player = (BaseVideoPlayer) getView(R.id.videoplayer);
        player.setUp(item.feedItem.url, 1, item.feedItem.title);
        if (item.feedItem.pics != null && item.feedItem.pics.size() > 0) {
            Glide.with(itemView.getContext()).load(item.feedItem.pics.get(0).img).into((ImageView) getView(R.id.image));
        }
    }
}
