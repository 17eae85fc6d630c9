/*
 * Shows a feed post with an author header, title, optional description and a three-column picture
 * grid. bind fills the header and texts from item.feedItem, builds the picture list, creates or
 * updates the inner adapter, and sets a touch listener on the grid that opens the post. The inner
 * adapter inflates one image cell per entry and draws null entries as invisible placeholders.
 * Views other than the grid are looked up through getView on every bind.
 */
package IxdaLor;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.feed.RichText;
import c.l.a.presenters.FeedHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  显示 gridview 的 viewholder
 */
public class ImageGridViewHolder extends BaseViewHolder {

    ImageGridAdapter gridAdapter;
    RecyclerView recyclerView =  (RecyclerView) (this.getView(R.id.recyvlerview));

    @Override
    public void setUpView(Object holder, int position, RecyclerView.Adapter adapter) {
        FeedItem feedItem = (FeedItem) holder;
        bind(feedItem, position, adapter);
    }

    public ImageGridViewHolder(View itemView) {
        super(itemView);


        // Three columns per row; the four-picture padding in bind relies on this span count to
        // form two rows of two.
        GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 3);

        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setHasFixedSize(true);// Size 不变  有助于减少布局变化重绘


        recyclerView.setFocusable(false);// 焦点 子控件优先处理
        recyclerView.setFocusableInTouchMode(false);
    }

    public void bind(FeedItem item, int position, RecyclerView.Adapter adapter) {

        ImageView headView = (ImageView) this.getView(R.id.head_img);

        int size = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.head_width);

        // A missing post is logged with the item's tracking params and the method returns, leaving
        // the previous binding's texts and pictures on screen.
        if (item.feedItem == null) {
            Map<String, String> mTracker = new HashMap<>();
            mTracker.put("error", item.getTrackingParams());
            EventTracker.onLabelEvent("feed_show_view_erro_8", "", mTracker);
            return;
        }

        ImageLoader2.loadCircleImage(headView, item.feedItem.authorPic, size/2, R.drawable.head);
        ((TextView)(this.getView(R.id.author))).setText(item.feedItem.author);
        ((TextView)(this.getView(R.id.time))).setText(item.feedItem.updateTime);

        RichText title = (RichText)(this.getView(R.id.content));
        TextView sub_desc = (TextView) this.getView(R.id.sub_desc);

        // Weibo posts show their content as the title and hide the description; other posts show
        // the title and show the description only when it is non-empty.
        if ("com.sina.weibo".equals(item.feedItem.package_name)) {
            title.setRichText(item.feedItem.content);
            sub_desc.setVisibility(View.GONE);
        } else {
            title.setRichText(item.feedItem.title);

            if (TextUtils.isEmpty(item.feedItem.content)) {
                sub_desc.setVisibility(View.GONE);
            } else {
                sub_desc.setVisibility(View.VISIBLE);
                sub_desc.setText(item.feedItem.content);
            }
        }

        // Read posts use the feed_read colour; isReade is set by the touch handler below, so the
        // change shows on the next bind.
        title.setTextColor((item.feedItem.isReade ? this.itemView.getResources().getColor(R.color.feed_read) : this.itemView.getResources().getColor(R.color.feed_unread)));
        ((TextView)(this.getView(R.id.from_text))).setText(item.feedItem.apkName + FeedItem.getEmptyTag(item.feedItem));

        List<FeedHelper.PicItem> pics = null;

        if (item.feedItem.pics.size() == 4) {

            // 四张图时在第 3 位和末尾各插入一个 null 占位符，排成两行两列
            pics = new ArrayList<>();
            pics.addAll(item.feedItem.pics);

            // For pictures [a, b, c, d] this yields [a, b, null, c, d, null], so with three
            // columns each row holds two pictures and one empty slot.
            pics.add(2, null);
            pics.add(null);
        }

        // Whichever list is passed here must be the same one used for count below, so both
        // agree with getItemCount.
        if (gridAdapter == null) {
            gridAdapter = new ImageGridAdapter(pics == null ? item.feedItem.pics : pics, item);
            recyclerView.setAdapter(gridAdapter);
        } else {
            gridAdapter.updateData(pics == null ? item.feedItem.pics : pics, item);
        }


        int count = pics == null ? item.feedItem.pics.size() : pics.size();

        // Rebinds every cell, so cells reused from a previous item load this item's
        // pictures.
        gridAdapter.notifyDataSetChanged();
        // Acts only on a finger lift, returning true after opening the post and marking it read;
        // every other action returns false so the grid still gets them. Each bind sets a new
        // listener, so it always opens the item bound last.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {


                    FeedHelper.launchFeedItemFromHome(itemView.getContext(), item.feedItem, v, "" + item.adPosition);
                    item.feedItem.isReade = true;

                    return true;
                } else {

                    return false;
                }
            }
        });

    }

    /**
     * Holds the single image view of one grid cell.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View v) {
            super(v);

            imageView = (ImageView) v.findViewById(R.id.image);
        }
    }

    /**
     * Keeps the picture list and item it was given; updateData only swaps both references, and
     * bind then calls notifyDataSetChanged to redraw.
     */
    class ImageGridAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        private List<FeedHelper.PicItem> picList;
        FeedItem feedItem;


        public ImageGridAdapter(List<FeedHelper.PicItem> pics, FeedItem item) {

            this.picList = pics;

            feedItem = item;
        }

        public void updateData(List<FeedHelper.PicItem> pics, FeedItem item) {
            this.picList = pics;

            this.feedItem = item;
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            this.bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the grid shows no cells.
            return picList == null ? 0 : picList.size();
        }


        public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
            View line = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_list_image_item, parent, false);
            ImageViewHolder holder = new ImageViewHolder(line);

            return holder;
        }

        public void bindHolder(ImageViewHolder holder, int position) {
            FeedHelper.PicItem picItem = picList.get(position);

            // INVISIBLE keeps the slot's space in the grid, and loading the placeholder replaces
            // any picture left in a reused cell.
            if (picItem == null) {
                holder.imageView.setVisibility(View.INVISIBLE);
                ImageLoader2.loadPlaceholder(holder.imageView, R.drawable.feed_default_bg);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                ImageLoader2.loadImage(holder.imageView, picItem.img, R.drawable.feed_default_bg);
            }
        }
    }
}
