/*
 * Binds one HomeSection to a home card that has a title, a red packet badge and a horizontal
 * RecyclerView wrapped in a HorizontalRefreshLayout. bindItem uses the section type to choose an
 * adapter, a background and a pull callback that turns an over-pull into a "see more" navigation.
 * Tapping the card leads to the same destinations. Each adapter is created lazily and kept across
 * rebinds. A looping nudge animation on the count layout runs through the holder's handler and
 * runnable, and refreshAdapters lets the owner redraw whichever adapters exist.
 */
package IxdaLor;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.HorizontalRefreshLayout;
import c.l.a.views.customviews.CustomLinearLayoutManager;

import java.util.List;

public class HomeSectionViewHolder extends BaseViewHolder {
    private TextView titleView;
    private TextView subtitleView;

    private ImageView redTypeIcon;
    private TextView redTypeView;

    private TextView lookMoreView;
    private RelativeLayout countLayout;

    /**
     * One field per section type. Only the adapter for the current type is attached, and the
     * getAdapter checks in bindItem reattach the right one when a recycled holder changes type.
     */
    private HomeNewsAdapter newsAdapter;
    private HomeTabGamesAdapter gameAdapter;
    private HomeTabBuysAdapter buyAdapter;


    private RecyclerView tabRecycler;
    private HomeVideosAdapter videoAdapter;
    LinearLayout itemHomeLayout;
    HorizontalRefreshLayout refreshLayout;

    /**
     * The header's loadingText is overwritten with the section type on every bind.
     */
    private PullGoHeader headerView;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the holder, so the
     * animation restart is posted there.
     */
    private Handler handler = new Handler();
    /**
     * Calls startArrowAnimation again, which closes the loop: animation end, 3 s delay, then a new
     * animation.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            startArrowAnimation();
        }
    };

    /**
     * The item is cast without a check, so any object that is not a HomeSection throws
     * ClassCastException here.
     */
    @Override
    public void setUpView(Object item, int position, RecyclerView.Adapter adapter) {
        bindItem((HomeSection) item,position,adapter);
    }

    public HomeSectionViewHolder(View itemView) {
        super(itemView);

        itemHomeLayout = (LinearLayout) itemView.findViewById(R.id.item_home_layout);

        titleView = (TextView) itemView.findViewById(R.id.tv_item_name);
        subtitleView = (TextView) itemView.findViewById(R.id.tv_item_sub_desc);

        redTypeIcon=(ImageView) itemView.findViewById(R.id.iv_red_type_icon);
        redTypeView=(TextView) itemView.findViewById(R.id.tv_red_type);
        lookMoreView=(TextView) itemView.findViewById(R.id.tv_look_more);

        tabRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_home_tab);

        refreshLayout = (HorizontalRefreshLayout) itemView.findViewById(R.id.layout_content);
        countLayout=(RelativeLayout) itemView.findViewById(R.id.layout_count);
        headerView = new PullGoHeader(itemHomeLayout.getContext());
        // The header has to be installed here, because every bind only swaps the refresh callback
        // and relies on this header already being in place.
        refreshLayout.setRefreshHeader(headerView, 1);

        tabRecycler.setNestedScrollingEnabled(false);
        tabRecycler.setFocusable(false);
        tabRecycler.setFocusableInTouchMode(false);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabRecycler.setLayoutManager(layoutManager);
    }

    /**
     * 绑定数据，点击事件，回调，
     *
     * @param item
     */
    public void bindItem(final HomeSection item, final int position, RecyclerView.Adapter mAdapter) {
        titleView.setText(item.title);
        subtitleView.setText(item.subTitle);

        // redType comes from optString here, so it is "" rather than null when absent. Values
        // other than "middle" and "big" leave the icon and label unchanged.
        String redType = item.redType;
        int needCountNum = item.needCount;

        switch (redType) {
            case "middle":
                // The label is the localized name followed by "X" and the count, e.g. needCount 3
                // gives "<name>X3".
                redTypeView.setText(itemView.getContext().getResources().getString(R.string.home_red_name_type_big)+"X"+needCountNum);
                redTypeIcon.setBackgroundResource(R.drawable.middle_red_icon);
                break;
            case "big":
                redTypeView.setText(itemView.getContext().getResources().getString(R.string.home_red_name_type_bigest)+"X"+needCountNum);
                redTypeIcon.setBackgroundResource(R.drawable.supper_red_icon);
                break;
            // Because nothing is reset here, a recycled holder keeps the badge text and icon of
            // the section it showed before.
            default:
                break;
        }

        // This is set before the type switch, so the header shows the type string even for types
        // that fall to default.
        headerView.loadingText = item.type;
        // Unlike parseSections, these cases match case-sensitively. A section typed "News" is
        // parsed with items but gets no adapter, background or callback here.
        switch (item.type) {
            case "news":
                startArrowAnimation();
                itemHomeLayout.setBackgroundResource(R.drawable.home_tab_item_games_bg);
                // Each holder creates its adapter on first bind and reuses it on later binds with
                // new items.
                if (newsAdapter == null) {
                    newsAdapter = new HomeNewsAdapter(item.items);
                    tabRecycler.setAdapter(newsAdapter);
                } else {
                    newsAdapter.setItems(item.items);
                    if (tabRecycler.getAdapter() != newsAdapter) tabRecycler.setAdapter(newsAdapter);
                }
                // Pulling past the header ends the refresh at once, reports a "slide" event and
                // opens the full list instead of reloading.
                refreshLayout.setRefreshCallback(new RefreshCallback() {
                    @Override
                    public void onPullStart() { }

                        @Override
                        public void onRefresh() {
                        refreshLayout.onRefreshComplete();
                        HomeEventReporter.reportSectionClick("slide",position,item);
                        FeedNavigator.openFeedList(itemHomeLayout.getContext());
                        }


                });
                break;
            case "videos":
                // A videos section without items gets no adapter, animation or refresh callback.
                if (item == null || item.items == null) {
                    // Breaking here also skips setRefreshCallback, so a recycled holder keeps the
                    // adapter and pull callback of its earlier bind.
                    break;
                }
                startArrowAnimation();
                itemHomeLayout.setBackgroundResource(R.drawable.home_tab_item_games_bg);
                if (videoAdapter == null) {
                    videoAdapter = new HomeVideosAdapter(item.items);
                    tabRecycler.setAdapter(videoAdapter);
                } else {
                    videoAdapter.setVideos(item.items);
                    if (tabRecycler.getAdapter() != videoAdapter) tabRecycler.setAdapter(videoAdapter);
                }
                // The callback captures position and item as they were at bind time, and that is
                // what the "slide" report sends.
                refreshLayout.setRefreshCallback(new RefreshCallback() {
                    @Override
                    public void onPullStart() {
                    }

                    @Override
                    public void onRefresh() {
                        refreshLayout.onRefreshComplete();
                        HomeEventReporter.reportSectionClick("slide",position,item);
                        FeedNavigator.openSmallVideoHome(itemHomeLayout.getContext());
                    }

                });
                break;
            case "games":
                  startArrowAnimation();
                itemHomeLayout.setBackgroundResource(R.drawable.home_tab_item_games_bg);
                if (gameAdapter == null) {
                    gameAdapter = new HomeTabGamesAdapter(item.items);
                    tabRecycler.setAdapter(gameAdapter);
                } else {
                    gameAdapter.setItems(item.items);
                    if (tabRecycler.getAdapter() != gameAdapter) tabRecycler.setAdapter(gameAdapter);
                }

                // The callback reads the first game's platformUrl, so it opens the page only when
                // the list is non-empty.
                final List<HomeGamesItem>  homeGamesItemList =item.items;
                refreshLayout.setRefreshCallback(new RefreshCallback() {
                    @Override
                    public void onPullStart() {
                    }

                    @Override
                    public void onRefresh() {
                        refreshLayout.onRefreshComplete();
                        HomeEventReporter.reportSectionClick("slide",position,item);
                        if (homeGamesItemList != null && !homeGamesItemList.isEmpty()) {
                            // The tag "main_home_tab_games" marks this as a pull, while a tap on
                            // the card uses "feed_home_game_card_all" for the same URL.
                            FeedNavigator.openX5WebView(itemHomeLayout.getContext(),homeGamesItemList.get(0).platformUrl,item.channelType,"main_home_tab_games",true,"feed_home");
                        }
                    }

                });
                break;

            case "buys":
                startArrowAnimation();
                // Buys is the only type given its own background; news, videos and games share the
                // games background.
                itemHomeLayout.setBackgroundResource(R.drawable.home_tab_item_buys_bg);
                if (buyAdapter == null) {
                    buyAdapter = new HomeTabBuysAdapter(item.items);
                    tabRecycler.setAdapter(buyAdapter);
                } else {
                    buyAdapter.setItems(item.items);
                    if (tabRecycler.getAdapter() != buyAdapter) tabRecycler.setAdapter(buyAdapter);
                }
                refreshLayout.setRefreshCallback(new RefreshCallback() {
                    @Override
                    public void onPullStart() {
                    }

                    @Override
                    public void onRefresh() {
                        refreshLayout.onRefreshComplete();
                        HomeEventReporter.reportSectionClick("slide",position,item);
                        FeedNavigator.openLitemallHome(itemView.getContext());
                    }

                });
                break;
            default:
                break;
        }
         // Tapping the card opens the same destination as pulling, but reports a "click" event.
         itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This switch matches the same case-sensitive strings as the bind switch. Unknown
                // types navigate nowhere but still reach the report below.
                switch (item.type) {
                    case "news":
                        FeedNavigator.openFeedList(itemView.getContext());
                        break;
                    case "videos":
                        FeedNavigator.openSmallVideoHome(itemHomeLayout.getContext());
                        break;
                    case "games":
                        // An empty or null games list is caught here, so the tap only reports the
                        // event.
                        try {
                            // Only the first game's platformUrl is used. The cast assumes a games
                            // section's items came from HomeGamesItem.parseList.
                            String gameUrl = ((HomeGamesItem) item.items.get(0)).platformUrl;
                            FeedNavigator.openX5WebView(itemView.getContext(),gameUrl,item.channelType,"feed_home_game_card_all",true,"feed_home");
                        } catch (Exception e) {
                        }
                        break;
                    case "buys":
                        FeedNavigator.openLitemallHome(itemView.getContext());
                        break;
                    default:
                        break;
                }
                 // The "click" event is sent after navigation is attempted, for every type,
                 // including default and a failed games lookup.
                 HomeEventReporter.reportSectionClick("click",position,item);
            }
         });
    }

    /**
     * Shifts the count layout 25 px right and back. CycleInterpolator(1) gives one back-and-forth
     * per 400 ms, and repeatCount 2 runs it three times (about 1200 ms). It then restarts 3 s
     * later, looping for as long as the holder lives.
     */
    public void startArrowAnimation() {
        // Clearing first drops any nudge still running, so each call starts again from offset 0
        // instead of overlapping.
        countLayout.clearAnimation();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 25, 0, 0);
        translateAnimation.setDuration(400);
        translateAnimation.setInterpolator(new CycleInterpolator(1));
        translateAnimation.setRepeatCount(2);
        // The listener is attached after setAnimation. This works because nothing reaches
        // onAnimationEnd until the view draws the animation.
        countLayout.setAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing any pending restart keeps repeated binds from stacking several loops on
                // the handler.
                handler.removeCallbacks(autoScrollRunnable);
                handler.postDelayed(autoScrollRunnable, 3 * 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The news adapter is fully redrawn. The others only refresh position 0.
     */
    public void refreshAdapters() {
        // Null checks are needed because only the adapters for types this holder has actually
        // bound exist.
        if (newsAdapter != null) {newsAdapter.notifyDataSetChanged();}
        if (gameAdapter != null) {gameAdapter.notifyItemChanged(0);}
        if (videoAdapter != null) {videoAdapter.notifyItemChanged(0);}
        if (buyAdapter != null) {buyAdapter.notifyItemChanged(0);}
    }

}
