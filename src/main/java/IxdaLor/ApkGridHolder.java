/*
 * Binds a feed entry to a horizontally scrolling strip of app tiles, plus an optional banner that
 * opens a web page. setUpView hands the FeedItem to bindData, which gives its apks list to an
 * inner adapter. That adapter is created on the first bind and only notified on later binds, and
 * it fills each ApkItemHolder according to the item's app name. The strip's scroll position lives
 * in static fields shared by every instance: the scroll listener writes them, and the constructor
 * and each bind restore them, so a new holder reopens where the last one stopped. findApkItemView
 * lets callers reach the tile view showing a given package.
 */
package IxdaLor;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.CommonWebViewActivity;
import c.l.a.views.customviews.CommApkItemView;
import c.l.a.views.customviews.TinyRedPackItemView;

import java.util.Date;
import java.util.List;

	/**
 * apk
 */
public class ApkGridHolder extends BaseViewHolder {

    RecyclerView recyclerView;
    private List<AppItem> feedItems;
    /**
     * Tile width in pixels, computed once in the constructor and written into every tile's layout
     * params on bind.
     */
    private int itemWidth;
    ApkItemAdapter adapter;
    LinearLayoutManager layoutManager;
    View lineView;
    View activeView;
    ImageView activeImage;
    /**
     * Static, so every instance shares one saved position and offset; resetScrollState puts both
     * back to the start.
     */
    private static int savedPosition = 0;
    private static int savedOffset =0;

    /**
     * Clears the shared scroll state so the next constructor or bind scrolls to the first tile
     * with no offset.
     */
    public static void resetScrollState(){
        savedPosition = 0;
        savedOffset =0;
    }

    public ApkGridHolder(View itemView) {
        super(itemView);
        lineView = itemView.findViewById(R.id.line);
        activeView = itemView.findViewById(R.id.active_view);
        activeImage = (ImageView) itemView.findViewById(R.id.active_image);
        recyclerView = (RecyclerView) getView(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setReverseLayout(false);
        // Restores the shared scroll state before any adapter is attached; bindData applies it
        // again once data is present.
        layoutManager.scrollToPositionWithOffset(savedPosition,savedOffset);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        // Saves on every scroll state change (drag start, settling and idle), so the stored values
        // follow wherever scrolling last stopped.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Records the first attached child's left edge and position, when there is one.
                View view = layoutManager.getChildAt(0);
                if (view != null) {
                    // The left edge is negative when the first tile is partly scrolled off;
                    // feeding it back into scrollToPositionWithOffset restores that partial
                    // position.
                    savedOffset = view.getLeft();
                    savedPosition = layoutManager.getPosition(view);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

        });
        // Width is a sixth of the screen plus a twelfth of that sixth, all in integer division:
        // for 1080 px, 1080 / 6 = 180, then 180 / 2 / 6 = 15, giving 195 px per tile.
        int screenWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels;
        itemWidth = (screenWidth / 6);
        itemWidth +=(itemWidth/2)/6;
    }

    /**
     * Walks the RecyclerView's attached children and returns the CommApkItemView of the first
     * holder whose packageName equals pkgName, or null when none matches. Tiles with a null
     * packageName, such as the more tile, never match. Any exception thrown during the search is
     * caught, and the method then returns null.
     */
    public CommApkItemView findApkItemView(String pkgName) {
        CommApkItemView apkItemView = null;
        try {
            int count = feedItems == null ? 0 : feedItems.size();
            for (int i = 0; i < count; i++) {
                ApkItemHolder holder = (ApkItemHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                // A null pkgName throws here, and the catch turns that into a null result.
                if (pkgName.equals(holder.packageName)) {
                    apkItemView = holder.apkItemView;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return apkItemView;
    }

    @Override
    public void setUpView(Object data, int position, RecyclerView.Adapter adapter) {
        FeedItem feedItem = (FeedItem) data;
        bindData(feedItem, position, adapter);
    }

    /**
     * The adapter reads feedItems from this holder on every call, so later binds only swap the
     * list and request a full refresh instead of building a new adapter.
     */
    public void bindData(FeedItem feedItem, int position, RecyclerView.Adapter adapter) {
        if (this.adapter == null) {
            feedItems = feedItem.apks;
            this.adapter = new ApkItemAdapter();
            recyclerView.setAdapter(this.adapter);
        } else {
            feedItems = feedItem.apks;
            this.adapter.notifyDataSetChanged();
        }

        // The banner shows only when CacheManager reports activity images; otherwise it is set to
        // GONE so a recycled holder does not keep an earlier banner.
        if(CacheManager.hasActivityImages()){
            activeView.setVisibility(View.VISIBLE);
            ImageLoader2.loadUrlImage(activeImage,CacheManager.activityImg,R.drawable.feed_default_bg);
            // The URL is read from CacheManager when the banner is clicked, not when it is bound.
            activeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(itemView.getContext(), CommonWebViewActivity.class);
                    intent.putExtra("url", CacheManager.activityImgUrl);
                    itemView.getContext().startActivity(intent);
                }
            });
        }else{
            activeView.setVisibility(View.GONE);
        }
        // Reapplies the shared scroll state after the data change, so a rebind keeps the strip's
        // position instead of jumping to the first tile.
        layoutManager.scrollToPositionWithOffset(savedPosition,savedOffset);
    }

    class ApkItemAdapter extends RecyclerView.Adapter {

        private ApkItemAdapter() {
        }

        @Override
        public int getItemCount() {
            return feedItems == null ? 0 : feedItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Red packet entries get view type 1 and their own layout; every other entry,
            // including the more tile, uses type 0.
            final AppItem item = feedItems.get(position);
            if ("redpacket".equals(item.getAppName())) {
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ApkItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return createItemHolder(parent, position);
        }

        public ApkItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_apk_grid_item_redpacket, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_apk_grid_item, parent, false);
            }

            return new ApkItemHolder(view);
        }

        public void bindItemHolder(ApkItemHolder holder, int position) {
            final AppItem item = feedItems.get(position);
            // Width is forced only when the view already has layout params, which inflating with
            // the parent supplies.
            if (holder.itemView.getLayoutParams() != null) {
                holder.itemView.getLayoutParams().width = itemWidth;
            }

            // The app name picks the tile kind: "superapk_more" is a more button, "redpacket" is
            // the red packet tile, and anything else is an ordinary app.
            if ("superapk_more".equals(item.getAppName())) {
                // Clearing the package name keeps findApkItemView from matching this tile, even if
                // the holder was bound to an app before.
                holder.packageName = null;
                holder.apkItemView.apk_icon.setImageResource(R.drawable.icon_more);
                holder.itemView.setOnClickListener(openRedPacketsListener);
            } else if ("redpacket".equals(item.getAppName())) {

                // With an unopened pack, or with a pack count of zero, the tile shows the open
                // icon, hides the countdown and drops the timer listener; only the remaining case
                // shows and tracks a countdown.
                if (ConfigManager.getInstance().hasUnopenedPack()) {
                    holder.redPackImage.setImageResource(R.drawable.feed_redpacket_icon_open);
                    holder.timeText.setVisibility(View.GONE);
                    ConfigManager.getInstance().clearTimerListener();
                } else {
                    if (ConfigManager.getInstance().getRedPackCount() == 0) {
                        holder.redPackImage.setImageResource(R.drawable.feed_redpacket_icon_open);
                        holder.timeText.setVisibility(View.GONE);
                        ConfigManager.getInstance().clearTimerListener();
                    } else {
                        // remainingTime is in milliseconds and is divided down to whole seconds
                        // for display; at 0 or less the icon and text are not set here and wait
                        // for the timer listener.
                        if (ConfigManager.remainingTime > 0) {
                            holder.redPackImage.setImageResource(R.drawable.feed_redpacket_icon_unopen);
                            holder.timeText.setText(TinyRedPackItemView.secondsToTimeStr(ConfigManager.remainingTime / 1000));
                            holder.timeText.setVisibility(View.VISIBLE);
                        }

                        // The listener captures this holder and updates its views on each tick; on
                        // finish it shows the open icon, hides the countdown and clears the
                        // listener.
                        ConfigManager.getInstance().setTimerListener(new ConfigManager.RedPackRefreshListener() {
                            @Override
                            public void onTimerFinish() {
                                holder.redPackImage.setImageResource(R.drawable.feed_redpacket_icon_open);
                                holder.timeText.setVisibility(View.GONE);
                                ConfigManager.getInstance().clearTimerListener();
                            }

                            @Override
                            public void onTimerTick(long millisUntilFinished) {
                                // A tick with no time left is drawn the same way as a finished
                                // timer.
                                if (millisUntilFinished > 0) {
                                    holder.redPackImage.setImageResource(R.drawable.feed_redpacket_icon_unopen);
                                    holder.timeText.setText(TinyRedPackItemView.secondsToTimeStr(millisUntilFinished / 1000));
                                    holder.timeText.setVisibility(View.VISIBLE);
                                } else {
                                    holder.redPackImage.setImageResource(R.drawable.feed_redpacket_icon_open);
                                    holder.timeText.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }

                String today = new Date(System.currentTimeMillis()).getDate() + "";
                String lastDate = SharedPrefs.getInt2("file_user_data",
                        "key_last_auto_show_tiny_redpack_window_date", -1) + "";

                // A click reports a statistics event and asks ConfigManager to show its window
                // anchored to this card's lineView.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatsReporter.reportEventAll("tiny_feed_redpacket_click", "c.l.a", null, null);
                        ConfigManager.getInstance().showWindow(itemView.getContext(), lineView);
                    }
                });

                // The static flag is checked again inside the 50 ms task and cleared before
                // clicking, so several binds in that window open the window at most once. The flag
                // is also cleared when the feed is not visible, in which case no click happens.
                if (AppBoxHomeActivity.autoShowSmallRedpacketWindow) {
                    holder.itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (AppBoxHomeActivity.autoShowSmallRedpacketWindow) {
                                AppBoxHomeActivity.autoShowSmallRedpacketWindow = false;

                                if (PluginState.feedVisible) {
                                    holder.itemView.performClick();
                                }
                            }
                        }
                    }, 50);
                }

            } else {
                // Storing the package name is what lets findApkItemView locate this tile later.
                holder.packageName = item.getPackageName();
                holder.apkItemView.refreshData(item);
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The item and position captured at bind time are handed to the tile view
                        // on click.
                        holder.apkItemView.onItemClick(item, position);
                    }

                });
            }

        }
    }

    /**
     * Holds the views of either tile layout; findViewById yields null for an id the inflated
     * layout lacks, and each branch of bindItemHolder touches only the views its tile kind uses.
     */
    class ApkItemHolder extends RecyclerView.ViewHolder {
        CommApkItemView apkItemView;
        String packageName;
        ImageView redPackImage;
        TextView timeText;

        public ApkItemHolder(View itemView) {
            super(itemView);
            apkItemView = (CommApkItemView) itemView.findViewById(R.id.commapkitemview);
            redPackImage = (ImageView) itemView.findViewById(R.id.red_pack_img);
            ViewHelper.setBackgroundSafely(itemView, R.drawable.ripple_bg);
            timeText = (TextView) itemView.findViewById(R.id.time);
        }
    }

    /**
     * Shared by every more tile; it sends an app-wide broadcast with the first-open daily red
     * packets action, a tab-selection reason and show_guide_window set to false.
     */
    final View.OnClickListener openRedPacketsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setAction("action_first_open_daily_red_packets");
            intent.putExtra("reason", "reason_select_tab_one");
            intent.putExtra("show_guide_window", false);
            AppBoxApplication.getRootContext().sendBroadcast(intent);
        }
    };

}
