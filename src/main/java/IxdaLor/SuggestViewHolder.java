package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.gson.VideoListItem;

/**
 * The title row of a topic in a Youku video group.
 */
public class SuggestViewHolder extends BaseViewHolder<VideoListItem> {
    private final String channelType;

    public SuggestViewHolder(View itemView, String channelType) {
        super(itemView);
        this.channelType = channelType;
    }

    @Override
    public void setUpView(VideoListItem item, int position, RecyclerView.Adapter adapter) {
        setText((TextView) getView(R.id.title), item.title);
        setVisibility(getView(R.id.more), item.show_more ? View.VISIBLE : View.GONE);
    }
}
