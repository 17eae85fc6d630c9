/*
 * Binds a post card: author avatar, name, time, rich-text content and source app, above a
 * three-column grid of its pictures. bindData hands the picture URLs to an inner adapter, created
 * on the first bind and updated afterwards, then refreshes the adapter in full. Exactly four
 * pictures are padded with marker entries so the grid shows two rows of two. Lifting a finger on
 * the grid opens the post through FeedHelper.
 */
package IxdaLor;

import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import com.bumptech.glide.Glide;
import c.l.a.feed.RichText;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示文章和图片
 */
public class ImageGridHolder extends BaseViewHolder {
    /**
     * Created on the first bind and reused by later binds of this holder.
     */
    ImageItemAdapter adapter;
    RecyclerView recyclerView;

    public ImageGridHolder(View itemView) {
        super(itemView);
        recyclerView = (RecyclerView) getView(R.id.recyvlerview);
        // Three columns: one to three pictures fit in a single row, and more pictures wrap row by
        // row.
        GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 3);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
    }

    @Override
    public void setUpView(Object data, int position, RecyclerView.Adapter adapter) {
        FeedItem feedItem = (FeedItem) data;
        bindData(feedItem, position, adapter);
    }

    public void bindData(final FeedItem feedItem, int position, RecyclerView.Adapter adapter) {
        ImageView headImageView = (ImageView) getView(R.id.head_img);
        Resources res = itemView.getContext().getResources();
        int feedPadding = res.getDimensionPixelOffset(R.dimen.head_width);
        ImageLoader2.loadTransformedImage(headImageView, feedItem.detail.authorPic, feedPadding / 2, R.drawable.head);

        ((TextView) getView(R.id.author)).setText(feedItem.detail.author);
        ((TextView) getView(R.id.time)).setText(feedItem.detail.updateTime);
        RichText commentText = (RichText) getView(R.id.content);

        commentText.setRichText(feedItem.detail.content);
        TextView fromText = (TextView) getView(R.id.from_text);
        String fromStr = feedItem.detail.appName;
        fromText.setText("" + fromStr);

        // four pictures are laid out 2x2 in the 3-column grid by padding with invisible cells
        List<String> urls = null;
        // Example: pictures a, b, c, d become a, b, INVISIBLE, c, d, INVISIBLE, so row one holds a
        // and b with an empty third cell, and row two holds c and d. A new list is built, so
        // detail.pics itself is left as it is.
        if (feedItem.detail.pics.size() == 4) {
            urls = new ArrayList<String>();
            urls.addAll(feedItem.detail.pics);
            urls.add(2, "INVISIBLE");
            urls.add("INVISIBLE");
        }

        if (this.adapter == null) {
            // For any count other than four, detail.pics goes to the adapter unchanged.
            this.adapter = new ImageItemAdapter(urls == null ? feedItem.detail.pics : urls, feedItem);
            recyclerView.setAdapter(this.adapter);
        } else {
            this.adapter.updateData(urls == null ? feedItem.detail.pics : urls, feedItem);
        }
        // The whole list given to the adapter is notified, since its size (six for the padded
        // case, otherwise the picture count) can differ from the previous bind.
        this.adapter.notifyDataSetChanged();
        // Returns true only for ACTION_UP, where it opens the post; every other action returns
        // false and goes on to the RecyclerView's own handling. The listener is replaced on each
        // bind so it captures the current feedItem.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    FeedHelper.launchFeedItem(itemView.getContext(), feedItem.detail);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    class ImageItemAdapter extends RecyclerView.Adapter {
        /**
         * Either detail.pics or the padded copy; INVISIBLE entries are markers, not URLs.
         */
        private List<String> urls;
        FeedItem feedItem;

        public ImageItemAdapter(List<String> urls, FeedItem feedItem) {
            this.urls = urls;
            this.feedItem = feedItem;
        }

        @Override
        public int getItemCount() {
            return urls == null ? 0 : urls.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ImageItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return createItemHolder(parent, position);
        }

        public ImageItemHolder createItemHolder(ViewGroup parent, int position) {
            View newFlipper = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_list_image_item, parent, false);
            return new ImageItemHolder(newFlipper);
        }

        public void bindItemHolder(ImageItemHolder holder, int position) {
            String url = urls.get(position);
            // Marker cells use INVISIBLE rather than GONE so they still take up their grid cell.
            // Any pending Glide load is cleared so a recycled cell does not later show an old
            // picture.
            if ("INVISIBLE".equals(url)) {
                holder.image.setVisibility(View.INVISIBLE);
                ImageView imageView = holder.image;
                if (imageView != null) {
                    Glide.with(imageView.getContext()).clear(imageView);
                    imageView.setImageResource(R.drawable.feed_default_bg);
                }
            } else {
                // Visibility is reset because this holder may have shown a marker cell before.
                holder.image.setVisibility(View.VISIBLE);
                ImageLoader2.loadUrlImage(holder.image, url, R.drawable.feed_default_bg);
            }

        }

        /**
         * Only swaps the references; the caller must notify the adapter afterwards, as bindData
         * does.
         */
        public void updateData(List<String> urls, FeedItem feedItem) {
            this.urls = urls;
            this.feedItem = feedItem;
        }
    }

    class ImageItemHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ImageItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

}
