package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.gson.VideoListBean;
import c.l.a.gson.VideoListItem;

import com.bumptech.glide.Glide;

/**
 * Holders of the video topic lists: 1 is a topic title with its "more" entry; 2 to 7 are rows of
 * videos (2 one big picture, 3 a swipe row, 4 picture-and-text rows, 5 to 7 grid rows), each video
 * opening its sources through VideoClickHelper.
 */
public class VideoViewHolderFactory {
    private final String sourceId;
    private final String sourceName;

    public VideoViewHolderFactory(String sourceId, String sourceName) {
        this.sourceId = sourceId;
        this.sourceName = sourceName;
    }

    public BaseViewHolder create(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return new TitleHolder(inflater.inflate(R.layout.video_type_title, parent, false));
        }
        return new VideoRowHolder(inflater.inflate(R.layout.video_topic_row_layout, parent, false), viewType);
    }

    class TitleHolder extends BaseViewHolder<VideoListItem> {
        TitleHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setUpView(final VideoListItem item, int position, RecyclerView.Adapter adapter) {
            setText((TextView) getView(R.id.title), item.title);
            View more = getView(R.id.more);
            setVisibility(more, item.show_more ? View.VISIBLE : View.GONE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoClickHelper.openMoreVideos(v.getContext(), item.channel, sourceId, item.topicName, "", item.topicName);
                }
            });
        }
    }

    class VideoRowHolder extends BaseViewHolder<VideoListItem> {
        private final int viewType;

        VideoRowHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
        }

        @Override
        public void setUpView(final VideoListItem item, int position, RecyclerView.Adapter adapter) {
            LinearLayout container = (LinearLayout) getView(R.id.row_container);
            container.removeAllViews();
            container.setOrientation(viewType == 4 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            for (final VideoListBean video : item.getData()) {
                View cell = inflater.inflate(R.layout.video_topic_cell_layout, container, false);
                if (viewType != 3 && viewType != 4) {
                    cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                ((TextView) cell.findViewById(R.id.title)).setText(video.getTitle());
                if (video.getMulti_pics() != null && video.getMulti_pics().size() > 0) {
                    Glide.with(cell.getContext()).load(video.getMulti_pics().get(0).getImg())
                            .into((ImageView) cell.findViewById(R.id.iv_cover));
                }
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoClickHelper.onVideoClick(v.getContext(), video, mFrom, item, sourceName);
                    }
                });
                container.addView(cell);
            }
        }
    }
}
