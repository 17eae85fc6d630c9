/*
 * Drives a RecyclerView of small-video rows from a list of SmallVideoEntity, with the same three
 * row types as the news strip, chosen from each video's info_type. Alongside the list it keeps
 * adList, one VideoAdEntity of SHORT_VIDEO_TYPE per video in the same order, which the small-video
 * screen receives on click. createHolder inflates a layout per type, VideosViewHolder looks up
 * that type's views, and bindHolder fills them and sets the click listener.
 */
package IxdaLor;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.video.smallvideo.bean.SmallVideoEntity;
import c.l.a.video.smallvideo.bean.VideoAdEntity;
import c.l.a.views.customviews.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeVideosAdapter extends RecyclerView.Adapter {
    private List<SmallVideoEntity> videos;
    /**
     * adList stays parallel to videos, index for index, because both the constructor and setVideos
     * rebuild it from the list they store.
     */
    private ArrayList<VideoAdEntity> adList;
    /**
     * tempAdList is a reusable scratch copy refilled on each click, so adList itself is never
     * filtered.
     */
    private ArrayList<VideoAdEntity> tempAdList;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VideosViewHolder) holder, position);
    }


    /**
     * videoItems must be non-null, since its size is read at once.
     */
    public HomeVideosAdapter(List<SmallVideoEntity> videoItems) {
        videos = videoItems;
        adList = new ArrayList<>();
        for(int i = 0; i < videos.size(); i++) {
            VideoAdEntity videoAdEntity = new VideoAdEntity(videoItems.get(i), VideoAdEntity.SHORT_VIDEO_TYPE, null);
            adList.add(videoAdEntity);
        }
    }

    public void setVideos(List<SmallVideoEntity> videoItems) {
        this.videos = videoItems;
        // A null list is still stored, so getItemCount becomes 0, but the method returns early and
        // adList keeps its previous wrappers.
        if (videoItems == null || videos == null)return;
        adList = new ArrayList<>();
        for(int i = 0; i < videos.size(); i++) {
            VideoAdEntity videoAdEntity = new VideoAdEntity(videos.get(i), VideoAdEntity.SHORT_VIDEO_TYPE, null);
            adList.add(videoAdEntity);
        }
        notifyDataSetChanged();
    }

    public VideosViewHolder createHolder(final ViewGroup parent, int viewType) {
        // Type 2 and any other value get the pull layout.
        if (viewType == 0) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_tab_item_videos_layout, parent, false);
            VideosViewHolder holder = new VideosViewHolder(root, viewType);
            return holder;
        } else if (viewType == 1) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_tab_item_red, parent, false);
            VideosViewHolder holder = new VideosViewHolder(root, viewType);
            return holder;
        } else {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pull_layout, parent, false);
            VideosViewHolder holder = new VideosViewHolder(root, viewType);
            return holder;
        }
    }

    /**
     * Each branch touches only the views of its own type. Exceptions are caught and logged,
     * leaving the row as far as it was bound.
     */
    public void bindHolder(final VideosViewHolder holder, final int position) {
        try {
            final SmallVideoEntity video = videos.get(position);
            if (video == null) return;
            if (holder.getItemViewType() == 0) {
                // Video rows load the cover with rounded corners and games_default_bg as fallback,
                // and load the author avatar separately.
                ImageLoader2.loadImage(holder.coverImage, video.getCover_img(), holder.cornerRadius, R.drawable.games_default_bg);
                holder.nicknameView.setText(video.getNick());
                ImageLoader2.loadAvatar(holder.avatarView, video.getHead());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (tempAdList == null) {
                                tempAdList = new ArrayList<>();
                            }
                            tempAdList.clear();
                            tempAdList.addAll(adList);
                            HomeEventReporter.reportChildClick(position, video, "videos");
                            int pos = 0;
                            /** 列表点击无需传入红包 */
                            for (int k = 0; k < tempAdList.size(); k++) {
                                // Red and back entries are removed, and k-- rechecks the index the
                                // next entry shifted into; for example, [red, A, B, back] becomes
                                // [A, B].
                                if (tempAdList.get(k).smallVideoEntity != null && ("red".equals(tempAdList.get(k).smallVideoEntity.getInfo_type()) || "back".equals(tempAdList.get(k).smallVideoEntity.getInfo_type()))) {
                                    tempAdList.remove(k);
                                    k--;
                                }
                            }
                            // pos is the filtered index whose id matches the clicked video: the
                            // last match if ids repeat, 0 if none matches. Clicking B in [red, A,
                            // B, back] has position 2 but pos 1.
                            for (int i = 0; i < tempAdList.size(); i++) {
                                if (video.get_id().equals(tempAdList.get(i).smallVideoEntity.get_id())) {
                                    pos = i;
                                }
                            }
                            FeedNavigator.openSmallVideo(holder.itemView.getContext(), pos, tempAdList);
                        } catch (Exception e) {
                            // On any exception the unfiltered adList opens at the adapter
                            // position, where red and back rows are still counted.
                            FeedNavigator.openSmallVideo(holder.itemView.getContext(), position, adList);
                        }
                    }
                });
            } else if (holder.getItemViewType() == 1) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeEventReporter.reportChildClick(position, video, "videos,video_first_item");
                        FeedNavigator.openSmallVideoHome(holder.itemView.getContext());

                    }
                });
                // The red row shows text as its title and red_text as the highlighted count, over
                // the red video background.
                holder.titleView.setText(video.getText());
                holder.redCountView.setText(video.getRed_text());
                holder.redCountView.setTextColor(Color.rgb(227,0,0));

                holder.backLayout.setBackgroundResource(R.drawable.home_new_red_video);
            } else if (holder.getItemViewType() == 2) {
                // The back row only sets a click listener, because its holder has no looked-up
                // views.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeEventReporter.reportChildClick(position, video, "videos,video_last_item");

                        FeedNavigator.openSmallVideoHome(holder.itemView.getContext());
                    }
                });
            }
        } catch (Exception e) {
            String error = "HomeTabVideosItemAdapter error:" + e.getMessage();
            Log.e("HomeVideosAdapter", error, e);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Same mapping as the news adapter: red is 1, back is 2 and anything else 0, and position
        // must be in range.
        if ((videos != null) && (videos.size() > 0)) {
            if ("red".equals(videos.get(position).getInfo_type())) {
                return 1;
            }
            if ("back".equals(videos.get(position).getInfo_type())) {
                return 2;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    /**
     * Type 0 fills cover, nickname and avatar, type 1 fills count, background layout and title,
     * and type 2 leaves every view field null.
     */
    public class VideosViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;

        public TextView nicknameView;

        public CircleImageView avatarView;
        public TextView titleView;
        public RelativeLayout backLayout;
        public TextView redCountView;

        public int cornerRadius;

        public VideosViewHolder(View itemView, int type) {
            super(itemView);
            if (type == 0) {
                coverImage = (ImageView) itemView.findViewById(R.id.iv_videos_cover);

                nicknameView = (TextView) itemView.findViewById(R.id.tv_video_nickname);

                avatarView = (CircleImageView) itemView.findViewById(R.id.video_cover_icon);
            } else if (type == 1) {
                redCountView = (TextView) itemView.findViewById(R.id.tv_red_count);
                backLayout = (RelativeLayout) itemView.findViewById(R.id.layout_back);

                titleView = (TextView) itemView.findViewById(R.id.tv_title);
            }
            Resources resources = itemView.getContext().getResources();
            // cornerRadius is read for every type but used only by the cover load of video rows.
            cornerRadius = resources.getDimensionPixelSize(R.dimen.home_tab_item_radio);
        }
    }
}
