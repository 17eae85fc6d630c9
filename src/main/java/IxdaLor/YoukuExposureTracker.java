/*
 * Tracks how long each Youku card stays on screen. Between startTracking and stopTracking it is
 * registered as the RecyclerView's attach listener. Attaching a card stamps the item's
 * explosureTime, and detaching it goes through pauseAndReportView. That method reports exposure
 * and, if the card's player is playing, records view time and hands playback to
 * YoukuVideoPlayer.goOnPlayOnPause. reportExposure clears the stamp and sets isExplosured, so no
 * item is reported a second time. reportVisibleItems lets a caller report every on-screen card
 * without waiting for a detach.
 */
package IxdaLor;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import c.l.a.video.youkuvideo.YoukuData;
import c.l.a.video.youkuvideo.YoukuVideoPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Times how long each Youku card stays attached, and reports one exposure per item once it has
 * stayed 600 ms. It also pauses a playing video when its card leaves the window.
 */
public class YoukuExposureTracker implements RecyclerView.OnChildAttachStateChangeListener {
    private RecyclerView recyclerView;
    private YoukuVideoAdapter adapter;

    private boolean isTracking = false;


    public YoukuExposureTracker(RecyclerView recyclerView, YoukuVideoAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    /**
     * Does nothing when the RecyclerView is null, and isTracking then stays false.
     */
    public void startTracking() {
        if (recyclerView != null) {
            recyclerView.addOnChildAttachStateChangeListener(this);
            isTracking = true;
        }
    }

    public void stopTracking() {
        if (recyclerView != null) {
            recyclerView.removeOnChildAttachStateChangeListener(this);
            isTracking = false;
        }
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
        if (viewHolder != null) {
            // getAdapterPosition() can be -1 while adapter updates are pending. Such positions are
            // skipped.
            int position = viewHolder.getAdapterPosition();
            if (position >= 0 && adapter != null && position < adapter.getItemCount()) {
                Object object = adapter.getItem(position);
                if (object != null && object instanceof YoukuData) {
                    YoukuData data = (YoukuData) object;
                    // Every attach overwrites the stamp. The 600 ms must therefore be met in one
                    // continuous stay, and shorter earlier visits are not added together.
                    data.explosureTime = System.currentTimeMillis();
                }
            }
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        pauseAndReportView(view);
    }

    public void pauseAndReportView(View view) {
        if (view == null) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
        if (viewHolder != null && viewHolder instanceof YoukuVideoAdapter.VideoViewHolder) {
            YoukuVideoAdapter.VideoViewHolder videoViewHolder = (YoukuVideoAdapter.VideoViewHolder) viewHolder;
            //计算当前播放时间
            long time = videoViewHolder.videoPlayer.getDuration() * videoViewHolder.videoPlayer.playBase + videoViewHolder.videoPlayer.getCurrentPositionWhenPlaying();
            // Exposure is reported before the playing check, so cards whose video never started
            // are still counted.
            reportExposure(viewHolder.getAdapterPosition());

            // playBase goes back to 0 on every detach of a video card, whether or not it was
            // playing. Watched time therefore starts fresh for the next holder.
            videoViewHolder.videoPlayer.playBase = 0;
            if (videoViewHolder.videoPlayer.isPlaying()) {
                int currPosition = viewHolder.getAdapterPosition();
                Object object = adapter.getItem(currPosition);
                YoukuData data = null;
                if (object != null && object instanceof YoukuData) {
                    data = (YoukuData) object;
                    // videoLeave is 1 only during goOnPlayOnPause(), then set back to 0.
                    data.videoLeave = 1;
                    data.updateViewTime(videoViewHolder.videoPlayer.getDuration(), time);
                }
                //视频播放退到后台
                YoukuVideoPlayer.goOnPlayOnPause();
                if (data != null) {
                    data.videoLeave = 0;
                }
            }
        }
    }


    public void reportExposure(int position) {
        if (adapter == null) {
            return;
        }
        int itemCount = adapter.getItemCount();
        if (position < 0 || position >= itemCount) {
            return;
        }
        Object object = adapter.getItem(position);
        if (object != null && object instanceof YoukuData) {
            YoukuData data = (YoukuData) object;
            long readDuration = 0;
            // An explosureTime of 0 means no timing is running, so nothing is reported.
            if (data.explosureTime != 0) {
                // 当前卡片尚未滑走的，累加当前时间
                readDuration = System.currentTimeMillis() - data.explosureTime;
            }
            // 优酷视频曝光量上报
            if (readDuration >= 600 && !data.isExplosured) {//停留 0.6 秒以上上报
                if (data != null) {
                    Map<String, String> extras = new HashMap<>();
                    extras.put("_id", data.getVid());
                    extras.put("video_type", data.getShow_type());
                    extras.put("source", data.getSource());
                    extras.put("title", data.getTitle());
                    // The duration is multiplied by 60, so a value of 2.5 is sent as "150.0".
                    double duration = data.getDuration() * 60.0;
                    extras.put("duration", duration + "");//优酷视频内容总时长(秒)
                    YoukuStatistics.reportVideoEvent("b_exposure_youkuvideo", data, extras);
                }
                data.explosureTime = 0;// for next calculate
                data.isExplosured = true;
            }
        }
    }

    public void reportVisibleItems() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only linear layouts are handled. An empty list yields -1 for both ends, which
        // reportExposure rejects.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            int lastItemPosition = linearManager.findLastVisibleItemPosition();
            int firstItemPosition = linearManager.findFirstVisibleItemPosition();
            // Each position in the visible range goes through reportExposure. Its 600 ms and
            // isExplosured checks decide which cards are actually reported.
            for (int position = firstItemPosition; position <= lastItemPosition; position++) {
                reportExposure(position);
            }
        }
    }
}
