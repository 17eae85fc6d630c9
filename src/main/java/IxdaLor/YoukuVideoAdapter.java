/*
 * Binds feed items to two row layouts of a RecyclerView. Rows whose show type is "1" use an inline
 * video player, and all others use a layout that adds a show prompt box. coverGetItemViewType
 * picks the type from the loader's item, coverViewHolder inflates the matching layout, and
 * coverOnBindViewHolder routes the item to that holder's bindData. The outside holder extends the
 * normal one and runs its binding first. It then replaces the icon and title with the show's cover
 * and title. When playback starts, the item's mTvYoukuPositive flag is set and the row is
 * partially rebound, which swaps the duration for the show link.
 */
package IxdaLor;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.video.youkuvideo.YoukuData;
import c.l.a.video.youkuvideo.YoukuVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.math.BigDecimal;
import java.util.Random;

public class YoukuVideoAdapter extends BaseRecyclerAdapter{

    /**
     * These codes must match what coverGetItemViewType returns; coverViewHolder returns null for
     * any other value.
     */
    private int normalViewType = 1;
    private int outsideViewType = 2;
    private final BaseListLoader dataLoader;

    public YoukuVideoAdapter(Context context, BaseListLoader baseListLoader) {
        super(context, baseListLoader);
        dataLoader = baseListLoader;
    }

    @Override
    public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
        if (viewType == normalViewType) {
            View rootView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youku_video, parent, false);
            return new VideoViewHolder(rootView);
        }else if(viewType == outsideViewType){
            View rootView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youku_video_out, parent, false);
            return new OutsideVideoViewHolder(rootView);
        }

        return null;
    }

    @Override
    public void coverOnBindViewHolder(BaseViewHolder holder, int position) {
        // Items are read straight from the shared loader, so the adapter keeps no copy of the
        // list, and position must be valid in the loader.
        YoukuData data = (YoukuData) dataLoader.getItem(position);
        int viewType = getItemViewType(position);

        if (viewType == normalViewType) {
            ((VideoViewHolder) holder).bindData(data, position, this);
        }
        else if (viewType == outsideViewType) {
            ((OutsideVideoViewHolder) holder).bindData(data, position, this);
        }
    }

    @Override
    public int coverGetItemViewType(int position) {
        YoukuData youkuData = (YoukuData) dataLoader.getItem(position);
        // Empty show_type and any value other than "1" map to the outside layout: "1" gives 1,
        // while "2" or "" gives 2.
        if (!TextUtils.isEmpty(youkuData.getShow_type())) {
            if ("1".equals(youkuData.getShow_type())) {
                return normalViewType;
            }else{
                return outsideViewType;
            }
        }
        return outsideViewType;
    }

    /**
     * Holds the player, avatar, title, show-link and duration views of a normal row.
     */
    class VideoViewHolder extends BaseViewHolder {

        YoukuVideoPlayer videoPlayer;
        ImageView iconView;
        TextView titleView;
        TextView positiveView;
        TextView timeView;

        @Override
        public void setUpView(Object t, int position, RecyclerView.Adapter adapter) {
            bindData((YoukuData)t, position, adapter);
        }

        public VideoViewHolder(View itemView) {
            super(itemView);
            videoPlayer =
                    itemView.findViewById(R.id.JZVideoPlayerStandard);
            iconView = itemView.findViewById(R.id.iv_youku_icon);
            titleView = itemView.findViewById(R.id.tv_youku_title);
            positiveView = itemView.findViewById(R.id.tv_youku_positive);
            timeView = itemView.findViewById(R.id.tv_youku_time);

        }

        public void bindData(final YoukuData data, final int position, RecyclerView.Adapter adapter) {
            if (null ==  data) {
                return;
            }

            // Once playback has started for this item, the link is shown only if the show has an
            // Android URL, and the duration is hidden. Before that, the duration shows and the
            // link is hidden.
            if (data.mTvYoukuPositive) {
                if (positiveView.getVisibility() != View.VISIBLE && !TextUtils.isEmpty(data.getShow() != null
                        ? data.getShow().getAndroid_url() : "")) {
                    positiveView.setVisibility(View.VISIBLE);
                }
                if (timeView.getVisibility() != View.GONE) {
                    timeView.setVisibility(View.GONE);
                }
            }else {
                positiveView.setVisibility(View.GONE);
                timeView.setVisibility(View.VISIBLE);
            }

            // Each bind resets the item's start flag, since this holder may be reused for another
            // item.
            data.setStartPlay(false);
            // An empty URL still calls setUp, with an empty source and title.
            if (TextUtils.isEmpty(data.getVideo_url())){
                videoPlayer.setUp("" , 1, "");
            }else{
                videoPlayer.setUp(data.getVideo_url() , 1, data.getTitle());
            }
            Glide.with(videoPlayer.getContext())
                    .load(data.getThumbnail())
                    .into(videoPlayer.thumbImageView);
            videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // One of three default avatars is picked at random as the placeholder until the head
            // image loads, so it can differ between binds of the same item.
            int[] headIcons = {R.drawable.youku_default_head1,R.drawable.youku_default_head2,R.drawable.youku_default_head3};
            Random random = new Random();
            int i = random.nextInt(3);
            Glide.with(iconView.getContext())
                    .load(data.getHead())
                    .apply(RequestOptions.placeholderOf(headIcons[i]))
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(iconView);

            videoPlayer.setDataSourceEntity(data);
            // The duration is taken as seconds: the fraction is dropped and the rest is multiplied
            // by 1000, e.g. 95.7 becomes 95 and then 95000.
            BigDecimal durationBigDecimal = BigDecimal.valueOf(data.getDuration());
            long videoDuration = durationBigDecimal.longValue();
            timeView.setText(VideoPlayerUtils.formatDuration(videoDuration * 1000));
            titleView.setText(data.getAuthor());
            // On the first playback start, the flag is set and the row is rebound with payload 1,
            // so the link replaces the duration; later starts change nothing. The position used is
            // the one captured at bind time.
            videoPlayer.setPlayListener(new YoukuVideoPlayer.PlayerListener() {
                @Override
                public void onPlayStart() {
                    if (!data.mTvYoukuPositive){
                        data.mTvYoukuPositive = true;
                        notifyItemChanged(position, 1);
                    }
                }
            });
            positiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YoukuStatistics.reportPositiveClick(data, "play_start_show");
                    YoukuShowLauncher.playShow(itemView.getContext(), data);
                }
            });

            // The first row starts playing as soon as it is bound.
            if (position == 0 && videoPlayer != null) {
               videoPlayer.startVideo();
            }
        }
    }

    /**
     * Adds a prompt box and top and bottom spacer views to the normal row.
     */
    class OutsideVideoViewHolder extends VideoViewHolder {

        private ConstraintLayout promptBox;
        private View topView;
        private View bottomView;

        @Override
        public void setUpView(Object t, int position, RecyclerView.Adapter adapter) {
            bindData((YoukuData)t, position, adapter);
        }

        public OutsideVideoViewHolder(View itemView) {
            super(itemView);
            promptBox = itemView.findViewById(R.id.yuoku_prompt_box);
            topView = itemView.findViewById(R.id.view_top);
            bottomView = itemView.findViewById(R.id.view_bottom);
        }

        @Override
        public void bindData(final YoukuData data, int position, RecyclerView.Adapter adapter) {

            // Base binding runs first, so the cover and show title set below replace the avatar
            // and author.
            super.bindData(data, position, adapter);

            Glide.with(iconView.getContext())
                    .load(data.getShow().getL_cover())
                    .apply(RequestOptions.placeholderOf(R.drawable.icon_youku))
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(6)))
                    .into(iconView);
            titleView.setText(data.getShow().getL_title());

            // The top spacer shows only on the first row.
            if (position == 0){
                topView.setVisibility(View.VISIBLE);
            }else {
                topView.setVisibility(View.GONE);
            }

            // After playback starts, the bottom spacer is hidden and the box is shown when the
            // show has an Android URL; without a URL, the box keeps whatever visibility it had.
            // Before playback, the box is hidden and the spacer shown.
            if (data.mTvYoukuPositive) {
                if (!TextUtils.isEmpty(data.getShow() != null
                        ? data.getShow().getAndroid_url() : "")) {
                    promptBox.setVisibility(View.VISIBLE);
                    // The click listener is attached on each such bind, so a recycled box that
                    // is already visible opens the show of the item bound now.
                    promptBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            YoukuStatistics.reportPositiveClick(data, "play_start_show");
                            YoukuShowLauncher.playShow(itemView.getContext(), data);
                        }
                    });
                }

                bottomView.setVisibility(View.GONE);
            }else {
                bottomView.setVisibility(View.VISIBLE);

                promptBox.setVisibility(View.GONE);
            }
        }
    }

}
