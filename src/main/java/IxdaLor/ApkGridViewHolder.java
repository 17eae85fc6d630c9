/*
 * Shows a horizontally scrolling row of app cells inside one feed item, with an optional activity
 * banner above it. The constructor sets up a horizontal LinearLayoutManager and a scroll listener
 * that writes the first visible child's position and offset into static fields. bind swaps in the
 * item's apk list, refreshes the inner adapter and scrolls back to that saved spot, so every
 * instance of this holder shares one scroll position. The inner adapter picks a layout and
 * behaviour per entry by app name: a "superapk_more" cell that broadcasts a tab switch, a
 * "redpacket" cell driven by ReadStateManager's countdown, or an ordinary app cell.
 */
package IxdaLor;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.model.SuperApk;
import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.customviews.CommApkItemView;
import c.l.a.views.customviews.TinyRedPackItemView;
import c.l.a.views.x5webkit.X5WebViewActivity;

import java.util.List;
import java.util.Objects;

/**
 *  显示 gridview 的 viewholder
 */
public class ApkGridViewHolder extends BaseViewHolder {
    /**
     * getItemViewType returns TYPE_TINY_REDPACKET only for entries named "redpacket", and
     * createHolder inflates the red-packet layout for it and the plain grid layout for any other
     * value.
     */
    private final static int TYPE_APPS = 0;
    private final static int TYPE_TINY_REDPACKET = 1;

    ApkGridAdapter gridAdapter;
    /**
     * Field initialisers run right after the superclass constructor returns, so this view is
     * already set when the constructor body configures it.
     */
    RecyclerView recyclerView = (RecyclerView) this.getView(R.id.recyclerview);
    /**
     * Read directly by the inner adapter for its size and entries; bind replaces it before
     * notifying that adapter.
     */
    private List<SuperApk> apkList;
    private int gridItemWidth;
    LinearLayoutManager layoutManager;
    /**
     * Static, so one scroll position is shared by all instances and survives holder recycling; the
     * scroll listener writes it, while the constructor and bind restore it.
     */
    private static int scrollPosition = 0;
    private static int scrollOffset = 0;

    @Override
    public void setUpView(Object holder, int position, RecyclerView.Adapter adapter) {
        FeedItem feedItem = (FeedItem) holder;
        bind(feedItem, position, adapter);
    }

    public ApkGridViewHolder(View itemView) {
        super(itemView);

        lineView = itemView.findViewById(R.id.line);
        activeView = itemView.findViewById(R.id.active_view);
        activeImage = (ImageView) itemView.findViewById(R.id.active_image);

        layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setSmoothScrollbarEnabled(false);
        // A freshly created holder starts where the last scrolled row was left, instead of at the
        // first cell.
        layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
        recyclerView.setLayoutManager(layoutManager);

        // Keeps this inner horizontal list from taking part in the outer feed's nested scrolling.
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setHasFixedSize(true);// Size 不变  有助于减少布局变化重绘

        recyclerView.setFocusable(false);// 焦点 子控件优先处理
        recyclerView.setFocusableInTouchMode(false);

        // On every scroll state change with a child attached, this records the first visible child's adapter position
        // and left edge. The left edge is zero or negative when that child is partly scrolled off.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                View firstChild = layoutManager.getChildAt(0);
                if (firstChild != null) {
                    scrollOffset = firstChild.getLeft();
                    scrollPosition = layoutManager.getPosition(firstChild);
                }

                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Cell width is a sixth of the screen plus a twelfth of that sixth: on a 1080 px screen
        // 1080/6 = 180, then 180/2/6 = 15, giving 195 px, so about 5.5 cells show at once.
        gridItemWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels/6;
        gridItemWidth += gridItemWidth/2/6;
    }

    public void bind(FeedItem item, int position, RecyclerView.Adapter adapter) {

        // The adapter is created once per holder; later binds only replace apkList and notify,
        // which works because the adapter reads the outer field rather than keeping its own copy.
        if (gridAdapter == null) {
            apkList = item.apkList;
            gridAdapter = new ApkGridAdapter();
            recyclerView.setAdapter(gridAdapter);
        } else {
            apkList = item.apkList;
            gridAdapter.notifyDataSetChanged();
        }

        // The banner appears only when ExchangeRate reports an activity image; otherwise it is
        // removed from layout with GONE.
        if (ExchangeRate.hasActivityImg()) {
            activeView.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(activeImage, ExchangeRate.activityImg, R.drawable.feed_default_bg);

            // Tapping the banner opens ExchangeRate.activityImgUrl in the in-app web view.
            activeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    X5WebViewActivity.startWebViewActivity(itemView.getContext(), ExchangeRate.activityImgUrl);
                }
            });

        } else {
            activeView.setVisibility(View.GONE);
        }

        // Reapplies the shared saved spot after the data change, so a rebind shows the row where
        // any instance was last left.
        layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
    }

    /**
     * Holds the views of both cell layouts; bindHolder reads redPackImg and timeView only for
     * red-packet entries and apkItemView only for the others.
     */
    class ApkViewHolder extends RecyclerView.ViewHolder {
        String packageName;

        CommApkItemView apkItemView;

        ImageView redPackImg;
        TextView timeView;

        public ApkViewHolder(View v) {
            super(v);

            apkItemView = (CommApkItemView) v.findViewById(R.id.commapkitemview);

            redPackImg = (ImageView) v.findViewById(R.id.red_pack_img);

            RippleHelper.setBackgroundResourceSafe(v, R.drawable.ripple_bg);

            timeView = (TextView) v.findViewById(R.id.time);
        }
    }

    class ApkGridAdapter extends RecyclerView.Adapter<ApkViewHolder> {
        private ApkGridAdapter() {}

        @Override
        public void onBindViewHolder(ApkViewHolder holder, int position) {
            this.bindHolder(holder, position);

        }

        @Override
        public ApkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        /**
         * Chooses the layout from the view type returned by getItemViewType; both layouts are
         * wrapped in the same ApkViewHolder.
         */
        public ApkViewHolder createHolder(ViewGroup parent, int viewType) {

            View line = null;

            if (viewType == TYPE_TINY_REDPACKET) {
                line = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_apk_grid_item_redpacket, parent, false);
            } else {
                line = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_apk_grid_item, parent, false);
            }

            ApkViewHolder holder = new ApkViewHolder(line);

            return holder;
        }

        /**
         * Sizes the cell, then handles one of three cases by app name: the "more" cell, the
         * red-packet cell with its countdown and auto-show logic, or an ordinary app.
         */
        public void bindHolder(ApkViewHolder holder, int position) {
            SuperApk apk = apkList.get(position);

            // The width is forced on each bind; if the view has no layout params yet, the width
            // from the inflated layout is kept.
            ViewGroup.LayoutParams itemLP = holder.itemView.getLayoutParams();
            if (itemLP != null) {
                itemLP.width = gridItemWidth;
            }

            // The "more" entry only gets the more icon and the shared listener that broadcasts a
            // tab switch; it gets no packageName.
            if ("superapk_more".equals(apk.getAppName())) {
                holder.apkItemView.apk_icon.setImageResource(R.drawable.icon_more);
                holder.itemView.setOnClickListener(moreClickListener);
            } else if ("redpacket".equals(apk.getAppName())) {

                final ImageView redPackImg = holder.redPackImg;
                final TextView timeView = holder.timeView;

                // An opened packet and a remaining count of zero both show the opened icon, hide
                // the timer and reset ReadStateManager.
                if (ReadStateManager.getInstance().isOpen()) {
                    redPackImg.setImageResource(R.drawable.feed_redpacket_icon_open);
                    timeView.setVisibility(View.GONE);

                    ReadStateManager.getInstance().reset();

                } else if (ReadStateManager.getInstance().getRemainingCount() == 0) {
                    // 红包数量为0
                    redPackImg.setImageResource(R.drawable.feed_redpacket_icon_open);
                    timeView.setVisibility(View.GONE);

                    ReadStateManager.getInstance().reset();
                } else {

                    // Shows the current countdown at once, before the first callback tick: for
                    // example, 90500 ms is passed to secondsToTimeStr as 90 seconds.
                    if (ReadStateManager.countdownMillis > 0) {
                        redPackImg.setImageResource(R.drawable.feed_redpacket_icon_unopen);
                        timeView.setText(TinyRedPackItemView.secondsToTimeStr(ReadStateManager.countdownMillis/1000));
                        timeView.setVisibility(View.VISIBLE);
                    }

                    // The callback captures this cell's image and text views; any tick with
                    // remaining time of zero or less shows the opened icon and hides the timer,
                    // and onFinish also resets the manager.
                    ReadStateManager.getInstance().setCallback(new ReadStateManager.RedPacketCallback() {
                        @Override
                        public void onCountdown(long remainingTime) {
                            if (remainingTime > 0) {
                                redPackImg.setImageResource(R.drawable.feed_redpacket_icon_unopen);
                                timeView.setText(TinyRedPackItemView.secondsToTimeStr(remainingTime/1000));
                                timeView.setVisibility(View.VISIBLE);
                            } else {
                                redPackImg.setImageResource(R.drawable.feed_redpacket_icon_open);
                                timeView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFinish() {
                            redPackImg.setImageResource(R.drawable.feed_redpacket_icon_open);
                            timeView.setVisibility(View.GONE);

                            ReadStateManager.getInstance().reset();
                        }
                    });
                }

                // getDate returns the day of the month, and that day number is what is stored and
                // compared for the auto-show check below.
                java.util.Date date = new java.util.Date(System.currentTimeMillis());
                final String log = "" + date.getDate();

                // 当天是否已经触发过自动弹出
               final int autoShowCount = SharedPrefs.getInt2("file_user_data", "key_last_auto_show_tiny_redpack_window_date", -1);

                // Requests an auto-show only when the packet is open, the stored day differs from
                // today's day of month, and both AppConfig3 flags equal "no_need"; the request is
                // skipped while AppBoxHomeActivity.isCard is set.
                if (ReadStateManager.getInstance().isOpen() && autoShowCount != date.getDate() &&
                        Objects.equals(AppConfig3.autoShowFlagA, "no_need") && Objects.equals(AppConfig3.autoShowFlagB, "no_need")) {

                    if (!AppBoxHomeActivity.isCard) {
                        AppBoxHomeActivity.autoShowSmallRedpacketWindow = true;
                    }
                }

                // Tapping the cell opens the red-packet window anchored on this feed item's line
                // view.
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ReadStateManager.getInstance().showWindow(itemView.getContext(), lineView);
                    }
                });

                // The 50 ms delayed run checks the static flag again and clears it, so only one
                // queued run acts; it stores today's day and simulates a tap only while
                // RedPacketAutoShow.isVisibleToUser is true.
                if (AppBoxHomeActivity.autoShowSmallRedpacketWindow) {
                    final java.util.Date today = date;

                    holder.itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (AppBoxHomeActivity.autoShowSmallRedpacketWindow) {
                                AppBoxHomeActivity.autoShowSmallRedpacketWindow = false;

                                if (RedPacketAutoShow.isVisibleToUser) {
                                    SharedPrefs.putInt("file_user_data", "key_last_auto_show_tiny_redpack_window_date", today.getDate());
                                    holder.itemView.performClick();
                                }
                            }

                        }
                    }, 50);
                }
            } else {
                // Ordinary apps fill the shared item view from the SuperApk and forward taps to it
                // together with the adapter position.
                holder.packageName = apk.getPackageName();

                holder.apkItemView.refreshData(apk);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.apkItemView.onItemClick(apk, position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {

            // A null list counts as empty, so the adapter shows nothing before the first bind sets
            // apkList.
            return apkList == null ? 0 : apkList.size();
        }

        @Override
        public int getItemViewType(int position) {

            // RecyclerView asks only for positions below getItemCount, which is 0 while apkList is
            // null, so this lookup does not check for null.
            SuperApk apk = apkList.get(position);

            if ("redpacket".equals(apk.getAppName())) {
                return TYPE_TINY_REDPACKET;
            } else {

                return TYPE_APPS;
            }
        }
    }

    ImageView activeImage;
    View activeView;
    View lineView;

    /**
     * Shared by every "more" cell: it sends a local broadcast through the application context
     * carrying the reason "reason_select_tab_one" and show_guide_window set to false.
     */
    final View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setAction("action_first_open_daily_red_packets");
            intent.putExtra("reason", "reason_select_tab_one");
            intent.putExtra("show_guide_window", false);

            LocalBroadcastManager.getInstance(AppBoxApplication.getAppContext()).sendBroadcast(intent);
        }
    };
}
