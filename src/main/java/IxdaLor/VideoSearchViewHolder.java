package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.gson.VideoListBean;

/**
 * 视频搜索结果的一行：封面与标题，点击按来源打开视频
 */
public class VideoSearchViewHolder extends BaseViewHolder<VideoListBean> {
    private final String channelType;

    public VideoSearchViewHolder(View itemView, String videoType, String searchFrom, String channelType) {
        super(itemView);
        this.channelType = channelType;
        mFrom = searchFrom;
    }

    @Override
    public void setUpView(final VideoListBean item, int position, RecyclerView.Adapter adapter) {
        setText((TextView) getView(R.id.title), item.getTitle());
        ImageView cover = (ImageView) getView(R.id.iv_cover);
        if (cover != null && item.getMulti_pics() != null && item.getMulti_pics().size() > 0) {
            ImageLoader2.load(cover, item.getMulti_pics().get(0).getImg(), R.drawable.feed_default_bg);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoClickHelper.onVideoClick(v.getContext(), item, mFrom, null, channelType);
            }
        });
    }
}
