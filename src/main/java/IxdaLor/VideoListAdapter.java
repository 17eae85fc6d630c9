package IxdaLor;

import android.content.Context;
import android.view.ViewGroup;

import c.l.a.gson.VideoListItem;

public class VideoListAdapter extends BaseRecyclerAdapter<BaseViewHolder> {

    private VideoViewHolderFactory holderFactory;

    public VideoListAdapter(Context context, BaseListLoader loader, String sourceId, String sourceName) {
        super(context, loader);
        this.holderFactory = new VideoViewHolderFactory(sourceId, sourceName);
    }

    /**
     * Returns null when no loader is set or the entry is not a VideoListItem.
     */
    public VideoListItem getVideoItem(int position) {
        if (mBaseCommonDataLoader == null) {
            return null;
        }
        return mBaseCommonDataLoader.getData().get(position) != null && mBaseCommonDataLoader.getData().get(position) instanceof VideoListItem ?
                (VideoListItem) mBaseCommonDataLoader.getData().get(position) : null;
    }

    @Override
    public Object getItem(int i) {
        return getVideoItem(i);
    }

    @Override
    public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
        // viewType is the item's view_type, taken from coverGetItemViewType.
        return holderFactory.create(parent, viewType);
    }

    @Override
    public void coverOnBindViewHolder(BaseViewHolder holder, int position) {
        if (mBaseCommonDataLoader == null) {
            return;
        }

        VideoListItem videoListItem = getVideoItem(position);
        // Entries that are not a VideoListItem are not bound, so the holder keeps what it showed
        // before.
        if (videoListItem == null) {
            return;
        }
        holder.setUpView(videoListItem, position, this);
    }

    @Override
    public int coverGetItemViewType(int position) {
        // With no loader or no data, the view type is 0.
        if (mBaseCommonDataLoader == null || mBaseCommonDataLoader.getDataCount() == 0) {
            return 0;
        }
        VideoListItem videoItem = getVideoItem(position);
        if (videoItem == null) {
            return 0;
        }
        return videoItem.view_type;
    }
}
