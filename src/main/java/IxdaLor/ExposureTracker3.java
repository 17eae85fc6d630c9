/*
 * Measures how long each short-video row stays attached to the RecyclerView and counts it once it
 * has been on screen for at least 500 ms. Attaching a row stamps its entity's start time, and
 * detaching it, or a reportVisibleExposure() pass over a staggered grid's visible range, goes
 * through onItemExposureEnd, which checks the elapsed time and the entity's counted flag. Rows are
 * looked up in the adapter's data list only when the adapter implements VideoAdListProvider, and
 * other adapters are ignored. Nothing is stamped until startTracking() registers the listener, and
 * nothing is counted after stopTracking().
 */
package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import c.l.a.video.smallvideo.bean.VideoAdEntity;

import java.util.List;

/**
 * 统计短视频列表条目的曝光
 */
public class ExposureTracker3 implements RecyclerView.OnChildAttachStateChangeListener {
    /**
     * Set by startTracking() and cleared by stopTracking(); onItemExposureEnd counts a row only
     * while this is true.
     */
    private boolean attached = false;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Incremented only on the first qualifying exposure of each entity.
     */
    public int exposureCount = 0;

    public ExposureTracker3(RecyclerView recyclerView, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    public void startTracking() {
        if (recyclerView != null) {
            recyclerView.addOnChildAttachStateChangeListener(this);
            attached = true;
        }
    }

    public void stopTracking() {
        if (recyclerView != null) {
            recyclerView.removeOnChildAttachStateChangeListener(this);
            // Once cleared, onItemExposureEnd counts nothing, including calls from
            // reportVisibleExposure().
            attached = false;
        }
    }


    @Override
    public void onChildViewAttachedToWindow(View view) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder != null) {
            // Adapter positions index straight into getDataList(), so that list must be in adapter
            // order. A pending position (-1) is skipped.
            int position = holder.getAdapterPosition();
            // Only adapters that implement VideoAdListProvider are tracked. For any other adapter,
            // attaching a row does nothing.
            if (adapter instanceof VideoAdListProvider) {
                VideoAdListProvider videoAdListProvider = (VideoAdListProvider) adapter;
                List<VideoAdEntity> videoAdEntityList = videoAdListProvider.getDataList();
                if (position >= 0 && videoAdEntityList != null && position < videoAdEntityList.size()) {
                    VideoAdEntity videoAdEntity = videoAdEntityList.get(position);
                    if (videoAdEntity != null) {
                        // Marks the start of the exposure; onItemExposureEnd measures from here.
                        videoAdEntity.explosureTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder != null) {
            // A pending position is -1, and the range check in onItemExposureEnd skips it.
            int position = holder.getAdapterPosition();
            onItemExposureEnd(position);
        }
    }

    /**
     * A row that was too brief stays uncounted. For example, attached at 1000 ms and detached at
     * 1400 ms gives a spend of 400, so isExplosured stays false and a later attachment, which
     * stamps a new start, can still count it.
     */
    public void onItemExposureEnd(int position) {
        if (adapter instanceof VideoAdListProvider) {
            VideoAdListProvider videoAdListProvider = (VideoAdListProvider) adapter;
            List<VideoAdEntity> videoAdEntityList = videoAdListProvider.getDataList();
            int needSendActiveCount = 0;

            if (videoAdEntityList != null) {
                needSendActiveCount = videoAdEntityList.size();
            }

            if (position >= 0 && position < needSendActiveCount) {
                VideoAdEntity videoAdEntity = videoAdEntityList.get(position);
                if (videoAdEntity != null) {
                    long spend = System.currentTimeMillis() - videoAdEntity.explosureTime;
                    // Requires tracking to be active, the entity not yet counted, and at least 500
                    // ms on screen.
                    if (attached && !videoAdEntity.isExplosured && spend >= 500) {
                        // Setting the flag on the entity, not on the view, keeps a recycled or
                        // re-attached row from being counted twice.
                        videoAdEntity.isExplosured = true;
                        exposureCount += 1;
                        String log = "曝光统计结束-> @VideoTitle = " + videoAdEntity.getExposureTag() + "  exposureCount=" + exposureCount;
                    }
                }
            }
        }
    }

    /**
     * Closes exposure for the rows now on screen without waiting for them to detach. Each row
     * still needs 500 ms since attach.
     */
    public void reportVisibleExposure() {
        if (recyclerView != null) {

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Other layout managers are skipped, so this reports nothing for linear or grid lists.
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                try {
                    int[] lastItemPositions = staggeredLayoutManager.findLastVisibleItemPositions(null);
                    int[] firstItemPositions = staggeredLayoutManager.findFirstVisibleItemPositions(null);
                    // Walks from the earliest first to the latest last visible position across
                    // all spans.
                    int first = firstItemPositions[0];
                    int last = lastItemPositions[0];
                    for (int i = 1; i < firstItemPositions.length; i++) {
                        first = Math.min(first, firstItemPositions[i]);
                    }
                    for (int i = 1; i < lastItemPositions.length; i++) {
                        last = Math.max(last, lastItemPositions[i]);
                    }
                    // The range can hold positions outside the data list, such as -1 from an empty
                    // span or a footer row, and the bounds check in onItemExposureEnd skips these.
                    while (first <= last) {
                        onItemExposureEnd(first);
                        first++;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Only the counter is cleared. Entities already marked isExplosured stay marked, so they are
     * not counted again after a reset.
     */
    public void resetExposureCount() {
        this.exposureCount = 0;
    }
}
