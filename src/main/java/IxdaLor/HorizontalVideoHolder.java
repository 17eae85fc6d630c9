/*
 * Binds a feed entry whose detail holds sub-items to a horizontal strip of video cards. bindData
 * points the inner adapter at detail.subItems, creating the adapter on the first bind and
 * notifying it afterwards, then scrolls to the position and offset stored on that FeedItem. The
 * scroll listener writes the first visible card's position and offset into static fields, which
 * seed a new holder's constructor, and into the bound FeedItem, so each entry reopens where it was
 * left. Each card shows its first picture with rounded top corners and opens its sub-item through
 * FeedHelper when tapped.
 */
package IxdaLor;

import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.List;

	/**
 * 显示横向列表视频
 */
public class HorizontalVideoHolder extends BaseViewHolder {
    /**
     * The entry bound last; the scroll listener writes the strip's position back into it.
     */
    private FeedItem feedItem;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private List<FeedHelper.FeedItem> items;
    private int gridItemWidth;
    private int radius;
    VideoItemAdapter adapter;

    /**
     * Static and shared by all instances; they set only a newly built holder's first scroll, while
     * binds restore from the FeedItem.
     */
    private static int savedPosition = 0;
    private static int savedOffset =0;

    public HorizontalVideoHolder(View itemView) {
        super(itemView);
        recyclerView = (RecyclerView) getView(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setSmoothScrollbarEnabled(false);
        // Applied before any adapter exists; the per-entry position from bindData takes over once
        // data is bound.
        layoutManager.scrollToPositionWithOffset(savedPosition,savedOffset);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // remember the scroll position for this holder and for the bound item
                View view = layoutManager.getChildAt(0);
                // Records the first attached child's left edge and adapter position, when there is
                // a child on screen.
                if (view != null) {
                    savedOffset = view.getLeft();
                    savedPosition = layoutManager.getPosition(view);
                    // The offset is stored in count and the position in position; bindData reads
                    // them back in that same pairing.
                    feedItem.count = savedOffset;
                    feedItem.position = savedPosition;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

        });
        // Integer math: for 720 px, 720 / 6 = 120, then 120 / 2 / 6 = 10, giving 130 px.
        gridItemWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels / 6;
        gridItemWidth +=(gridItemWidth/2)/6;
        // Radius in pixels for the rounded top corners of each card image.
        radius = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.feed_item_radio);
    }

    @Override
    public void setUpView(Object data, int position, RecyclerView.Adapter adapter) {
        FeedItem feedItem = (FeedItem) data;
        bindData(feedItem,position,adapter);
    }

    public void bindData(FeedItem feedItem, int position, RecyclerView.Adapter adapter) {
        this.feedItem = feedItem;
        // The size is read from subItems right away, so a bound entry must carry a non-null list.
        if (this.adapter == null) {
            items = feedItem.detail.subItems;
            String itemsMessage = "setUpView items=" + items.size();

            this.adapter = new VideoItemAdapter();
            recyclerView.setAdapter(this.adapter);
        } else {
            items = feedItem.detail.subItems;
            String itemsMessage = "setUpView items=" + items.size();

            this.adapter.notifyDataSetChanged();
        }
        // Restores this entry's own saved scroll, so reusing the holder for another entry does not
        // carry over the previous strip's position.
        layoutManager.scrollToPositionWithOffset(feedItem.position,feedItem.count);
    }

    class VideoItemAdapter extends RecyclerView.Adapter {

        private VideoItemAdapter() {
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((VideoItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return createItemHolder(parent, position);
        }

        public VideoItemHolder createItemHolder(ViewGroup parent, int position) {
            View newFlipper = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_video_v_item_layout, parent, false);
            return new VideoItemHolder(newFlipper);
        }

        public void bindItemHolder(VideoItemHolder holder, int position) {
            final FeedHelper.FeedItem item = items.get(position);
            // Only the first picture is shown, so every sub-item needs at least one.
            String url = item.pics.get(0);
            {
                ImageView imageView = holder.image;
                // Placeholder, error and fallback all use the same default background; the image
                // is center-cropped before its top corners are rounded, and RESOURCE caching keeps
                // the transformed result on disk.
                Glide.with(imageView.getContext())
                        .load(url)
                        .placeholder(R.drawable.feed_default_bg)
                        .error(R.drawable.feed_default_bg)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundCornersTransform(imageView.getContext(),radius, RoundCornersTransform.CornerType.TOP)))
                        .fallback(R.drawable.feed_default_bg)
                        .into(imageView);
            }
            holder.fromText.setText(item.appName);
            // Empty or null title, duration and description hide their views, and each is made
            // visible again when the next item has text; the score is always passed to setText.
            if (TextUtils.isEmpty(item.title)) {
                holder.title.setVisibility(View.GONE);
            } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(item.title);
            }
            if (TextUtils.isEmpty(item.duration)) {
                holder.time.setVisibility(View.GONE);
            } else {
                holder.time.setVisibility(View.VISIBLE);
                setText(holder.time, item.duration);
            }
            setText(holder.score, item.score);

            if (TextUtils.isEmpty(item.content)) {
                holder.desc.setVisibility(View.GONE);
            } else {
                holder.desc.setVisibility(View.VISIBLE);
                setText(holder.desc, item.content);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the tapped sub-item using the outer card's context.
                    FeedHelper.launchFeedItem(itemView.getContext(), item);
                }
            });
        }
    }

    class VideoItemHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView fromText;
        TextView title;
        TextView desc;
        TextView time;
        TextView score;

        public VideoItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            fromText = (TextView) itemView.findViewById(R.id.from_text);
            title = (TextView) itemView.findViewById(R.id.title);
            desc = (TextView) itemView.findViewById(R.id.desc);
            time = (TextView) itemView.findViewById(R.id.time);
            score = (TextView) itemView.findViewById(R.id.score);
        }
    }
}
