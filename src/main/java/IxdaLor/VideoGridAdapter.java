/*
 * Renders a list of VideoAdEntity items in a two-column grid, using two holder types chosen by
 * each entity's type field. getItemViewType hands that type to onCreateViewHolder, and
 * onBindViewHolder fills only short-video items through handleVideoHolder. handleVideoHolder sizes
 * each cell from the width of the layout manager given to setLayoutManager. The adapter keeps the
 * caller's list itself, so the owner adds or clears items and then notifies. Taps on video items
 * go to the listener set through setOnItemClickListener, along with the bound position.
 */
package IxdaLor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.video.smallvideo.bean.SmallVideoEntity;
import c.l.a.video.smallvideo.bean.VideoAdEntity;
import c.l.a.views.customviews.CircleImageView;

import java.util.List;

public class VideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements VideoAdListProvider {
    private Context context;
    /**
     * This is the caller's list, not a copy, and getDataList returns the same object. Changes made
     * by the owner show up here only after the owner notifies the RecyclerView. getItemCount and
     * getItemViewType read this list directly.
     */
    private List<VideoAdEntity> dataList;

    /**
     * Stays null until setLayoutManager is called. While it is null, handleVideoHolder takes the
     * column width from the screen instead of from the grid.
     */
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Holds the views of the short-video item layout that handleVideoHolder sizes and fills.
     */
    public final class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public CircleImageView headImage;
        public TextView nickname;
        public TextView descriptionText;
        public LinearLayout finishLayout;

        public VideoViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.iv_cover);
            headImage = view.findViewById(R.id.iv_head_icon);
            nickname = view.findViewById(R.id.user_nick_name);
            descriptionText = view.findViewById(R.id.tv_desc);
            finishLayout = (LinearLayout) view.findViewById(R.id.icon_finish_layout);
        }
    }

    /**
     * Wraps the ad item layout that onCreateViewHolder inflates for SHORT_VIDEO_AD_TYPE.
     */
    public final class AdViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout adContainer;
        public CircleImageView headIcon;
        public TextView nickNameText;
        public TextView descText;
        public TextView adActionButton;
        private ImageView thumbView;

        public AdViewHolder(View view) {
            super(view);
            thumbView = (ImageView) view.findViewById(R.id.img_thumb);
            headIcon = view.findViewById(R.id.iv_head_icon);
            nickNameText = (TextView) view.findViewById(R.id.user_nick_name);
            descText = (TextView) view.findViewById(R.id.tv_desc);
            adActionButton = view.findViewById(R.id.btn_video_ad_action);
            adContainer = view.findViewById(R.id.layout_container_ad);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position);
    }

    /**
     * Stays null until a listener is set. Until then, the null check in onClick drops taps.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public VideoGridAdapter(Context context, List<VideoAdEntity> list) {
        this.context = context;
        this.dataList = list;
    }

    public List<VideoAdEntity> getDataList() {
        return dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        view = LayoutInflater.from(context).inflate(R.layout.small_video_list_item_layout, parent, false);
        // The video layout is inflated first and replaced for ads. Ad items get an AdViewHolder,
        // and everything else gets a VideoViewHolder.
        if (viewType == VideoAdEntity.SHORT_VIDEO_AD_TYPE) {
            view = LayoutInflater.from(context).inflate(R.layout.small_video_list_ad_item_layout, parent, false);
            return new AdViewHolder(view);
        } else {
            return new VideoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            // A null or empty list binds nothing. A position past the end of a non-empty list
            // throws, and the catch below logs the exception.
            if (dataList == null || dataList.size() == 0) {
                return;
            }
            int type = dataList.get(position).type;
            // Only short-video items are bound here and made clickable. Ad holders are left as
            // inflated. Any exception while binding is logged and dropped.
            if (type == VideoAdEntity.SHORT_VIDEO_TYPE) {
                handleVideoHolder(holder, position);

                // A new listener is installed on every bind and replaces the one a recycled holder
                // carried, so the position it reports belongs to the current binding.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            // Reports the position captured at bind time.
                            itemClickListener.onItemClick(view, holder, position);
                        }
                    }
                });
            }
        } catch (Exception e) {
            String log = "VideoGridAdapter error:" + e.getMessage();
            Log.e("VideoGridAdapter", log, e);
        }
    }

    private void handleVideoHolder(final RecyclerView.ViewHolder holder, int position) {
        // This cast holds because only SHORT_VIDEO_TYPE items reach this method, and
        // onCreateViewHolder gives every non-ad view type a VideoViewHolder.
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

        ViewGroup.LayoutParams params;

        params = videoViewHolder.coverImage.getLayoutParams();

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width;
        // Falls back to the screen width until a layout manager is set.
        if (layoutManager != null) {
            width = layoutManager.getWidth();
        } else {
            width = displayMetrics.widthPixels;
        }
        // Half the width per column, at a 5:8 aspect. A width of 1080 gives 540 x 864. The same
        // params object is applied to the cover and to the whole item.
        params.width = width / 2;
        params.height = params.width * 8 / 5;
        videoViewHolder.coverImage.setLayoutParams(params);

        videoViewHolder.itemView.setLayoutParams(params);

        if (dataList.get(position).type == VideoAdEntity.SHORT_VIDEO_TYPE) {
            //填充数据
            SmallVideoEntity smallVideoEntity = dataList.get(position).smallVideoEntity;
            // Cover, avatar and text are set only when the entity has at least one video URL.
            if (smallVideoEntity != null && smallVideoEntity.getVideo_url() != null && smallVideoEntity.getVideo_url().size() > 0) {
                ImageLoader2.load(videoViewHolder.coverImage, smallVideoEntity.getCover_img());
                ImageLoader2.loadCircle(videoViewHolder.headImage, smallVideoEntity.getHead(), R.drawable.avatar_default_icon);
                videoViewHolder.nickname.setText(smallVideoEntity.getNick());
                videoViewHolder.descriptionText.setText(smallVideoEntity.getTitle());
            }
        }

    }

    /**
     * Call this before items are bound. Cells bound earlier keep the width taken from the screen.
     */
    public void setLayoutManager(StaggeredGridLayoutManager gridLayoutManager) {
        this.layoutManager = gridLayoutManager;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so the grid shows nothing instead of throwing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Log.d("VideoGridAdapter", "getItemViewType--" + position);

        // Returns the entity's type, which onCreateViewHolder compares with SHORT_VIDEO_AD_TYPE.
        return dataList == null ? 0 : dataList.get(position).type;
    }
}
