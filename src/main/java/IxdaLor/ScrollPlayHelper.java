package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * While started, a row whose player owns the media is released when it leaves the list, so no
 * video plays off screen.
 */
public class ScrollPlayHelper implements RecyclerView.OnChildAttachStateChangeListener {
    private final RecyclerView recyclerView;
    private final SmallVideoAdapter adapter;
    private boolean started;

    public ScrollPlayHelper(RecyclerView recyclerView, SmallVideoAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    public void start() {
        if (!started) {
            started = true;
            recyclerView.addOnChildAttachStateChangeListener(this);
        }
    }

    public void stop() {
        started = false;
    }

    public void release() {
        recyclerView.removeOnChildAttachStateChangeListener(this);
        started = false;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        if (!started) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder instanceof SmallVideoAdapter.VideoViewHolder
                && ((SmallVideoAdapter.VideoViewHolder) holder).player.isCurrentPlay()) {
            VideoConfig.releaseAllVideos();
        }
    }
}
