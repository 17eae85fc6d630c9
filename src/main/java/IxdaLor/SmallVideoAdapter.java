package IxdaLor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.video.smallvideo.SmallVideoPlayer;
import c.l.a.video.smallvideo.bean.SmallVideoEntity;
import c.l.a.video.smallvideo.bean.VideoAdEntity;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Full-page rows of the small-video feed: a player with the author, title, like and admire
 * buttons, or a draw-video ad with its reward progress and countdown.
 */
public class SmallVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface FinishListener {
        void onFinish();
    }

    public interface ItemListener {
        void onLikeClick(SmallVideoEntity entity, int position, int adapterPosition);

        void onAdmireClick(SmallVideoEntity entity, int position);
    }

    private final Context context;
    private final List<VideoAdEntity> videoList;
    private FinishListener finishListener;
    private ItemListener itemListener;
    private int currentIndex;
    private boolean refreshing;

    public SmallVideoAdapter(Context context, List<VideoAdEntity> videoList) {
        this.context = context;
        this.videoList = videoList;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * The row that a refresh plays again.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * After a pull to refresh the first bound row plays again from the start.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void refreshVideoItems() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return videoList.get(position).type;
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VideoAdEntity.SHORT_VIDEO_AD_TYPE) {
            return new AdViewHolder2(LayoutInflater.from(context).inflate(R.layout.small_video_ad_item_layout, parent, false));
        }
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.small_video_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!payloads.isEmpty() && holder instanceof VideoViewHolder) {
            bindLike((VideoViewHolder) holder, videoList.get(position).smallVideoEntity);
            return;
        }
        onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof VideoViewHolder)) {
            return;
        }
        final VideoViewHolder videoHolder = (VideoViewHolder) holder;
        final SmallVideoEntity entity = videoList.get(position).smallVideoEntity;
        String url = entity.getVideo_url() != null && entity.getVideo_url().size() > 0 ? entity.getVideo_url().get(0) : "";
        videoHolder.player.setUp(url, 1);
        videoHolder.player.positionInList = position;
        videoHolder.player.setDataSourceEntity(entity);
        Glide.with(context).load(entity.getCover_img()).into(videoHolder.player.thumbImageView);
        videoHolder.nickText.setText(entity.getNick());
        videoHolder.titleText.setText(entity.getTitle());
        bindLike(videoHolder, entity);
        videoHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onLikeClick(entity, position, videoHolder.getAdapterPosition());
                }
            }
        });
        videoHolder.admireButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onAdmireClick(entity, position);
                }
            }
        });
        videoHolder.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });
        if (refreshing && position == currentIndex) {
            refreshing = false;
            videoHolder.player.startVideo();
        }
    }

    private void bindLike(VideoViewHolder holder, SmallVideoEntity entity) {
        holder.likeCountText.setText(String.valueOf(entity.getLike_count()));
        holder.likeIcon.setSelected(entity.isIs_like());
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public SmallVideoPlayer player;
        TextView nickText;
        TextView titleText;
        View likeLayout;
        ImageView likeIcon;
        TextView likeCountText;
        View admireButton;
        View backButton;

        VideoViewHolder(View itemView) {
            super(itemView);
            player = itemView.findViewById(R.id.videoplayer);
            nickText = itemView.findViewById(R.id.tv_video_nickname);
            titleText = itemView.findViewById(R.id.video_title);
            likeLayout = itemView.findViewById(R.id.like_layout);
            likeIcon = itemView.findViewById(R.id.like_icon);
            likeCountText = itemView.findViewById(R.id.like_count);
            admireButton = itemView.findViewById(R.id.admire_btn);
            backButton = itemView.findViewById(R.id.back);
        }
    }

    public static class AdViewHolder2 extends RecyclerView.ViewHolder {
        public FrameLayout adContainer;
        public View adLayout;
        public ProgressBar progressBar;
        public View countdownLayout;
        public TextView countdownText;

        AdViewHolder2(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.layout_container_ad);
            adLayout = itemView.findViewById(R.id.ad_progress_layout);
            progressBar = itemView.findViewById(R.id.progress);
            countdownLayout = itemView.findViewById(R.id.countdown_layout);
            countdownText = itemView.findViewById(R.id.countdown_text);
        }
    }
}
