package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.gson.VideoListItem;
import c.l.a.video.youkuvideogroup.YouKuVideoDetailEntry;

import java.util.HashMap;
import java.util.List;

/**
 * A row of two videos of a Youku group topic; a tap opens the video's detail page.
 */
public class YoukuTwoVideoViewHolder extends BaseViewHolder<VideoListItem> {
    private final String videoType;

    public YoukuTwoVideoViewHolder(View itemView, String videoType) {
        super(itemView);
        this.videoType = videoType;
    }

    @Override
    public void setUpView(final VideoListItem item, int position, RecyclerView.Adapter adapter) {
        List<?> videos = item.getYouKuData();
        bindVideo(item, videos.size() > 0 ? videos.get(0) : null, R.id.video_one, R.id.cover_one, R.id.title_one);
        bindVideo(item, videos.size() > 1 ? videos.get(1) : null, R.id.video_two, R.id.cover_two, R.id.title_two);
    }

    private void bindVideo(final VideoListItem item, Object video, int cellId, int coverId, int titleId) {
        View cell = getView(cellId);
        if (!(video instanceof YouKuVideoDetailEntry.DataBean.RelatedBean)) {
            setVisibility(cell, View.INVISIBLE);
            return;
        }
        final YouKuVideoDetailEntry.DataBean.RelatedBean bean = (YouKuVideoDetailEntry.DataBean.RelatedBean) video;
        setVisibility(cell, View.VISIBLE);
        setText((TextView) getView(titleId), bean.getTitle());
        ImageLoader2.loadImage((ImageView) getView(coverId), bean.getThumbnail(), R.drawable.feed_default_bg);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, "p_feed_entertainment_youku", null, null, item.position + "");
                params.put("_id", bean.getShort_id());
                params.put("video_type", videoType);
                params.put("title", bean.getTitle());
                params.put("local_click_from", mFrom);
                EventTracker.onEvent("u_click_to_youku_video_detail", params);
                YoukuDetailActivity.startDetail(v.getContext(), videoType, item.title, bean.getShort_id(), mFrom);
            }
        });
    }
}
