/*
 * Builds the feed header: an optional coin and clock-in panel (FeedTopLayout) above a horizontal
 * list and a two-column grid of navigation items. The two-argument constructor inflates the
 * layout, binds the panel through updateTopView, and sets up both lists. It then registers
 * listeners on FeedNavigationManager and CoinClockManager and fills the lists through
 * loadAggregationData. State is shared through static fields of AppConfig2 and CoinClockManager,
 * which are read on every refresh. The clickInProgress flag keeps coin taps to one pending reward
 * request.
 */
package c.l.a.home;

import IxdaLor.AppConfig2;
import IxdaLor.BannerClickHandler;
import IxdaLor.CoinClockManager;
import IxdaLor.EventTracker;
import IxdaLor.FeedNavigationManager;
import IxdaLor.GridSpaceDecoration;
import IxdaLor.HomeNavAdapter;
import IxdaLor.UserManager;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import c.l.a.R;
import c.l.a.feed.FeedTopLayout;
import c.l.a.views.AppBoxLoginActivity;
import c.l.a.views.customviews.CustomLinearLayoutManager;
import c.l.a.views.customviews.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class AggregationTopView extends RelativeLayout {

    private View line;
    private RecyclerView smallRecycler;
    private List<FeedNavigationManager.NavigationItem> smallData;
    private HomeNavAdapter smallAdapter;

    private RecyclerView verticalRecycler;
    private List<FeedNavigationManager.NavigationItem> verticalData;
    private HomeNavAdapter verticalAdapter;

    private FeedTopLayout feedTopLayout;
    public static boolean isDebug;
    /**
     * True while the panel shows the claim-reward button; the tick listener reads it so that a
     * zero countdown sends only one refresh request.
     */
    private boolean waitingForReward = false;
    private ArrayList<CoinClockManager.CoinInfo> coinItems;

    /**
     * Set when a logged-in coin tap starts handling and cleared on each outcome; while true,
     * further taps return early and send no tracking event.
     */
    boolean clickInProgress = false;

    /**
     * Calls the parent only, so no layout is inflated and the view and list fields stay null; the
     * getters below check for null and return null in that case.
     */
    public AggregationTopView(Context context) {
        super(context, null);
    }


    public AggregationTopView( Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_aggregation_top_layout, this);
        line = findViewById(R.id.line);
        if (hideSecondLine) {
            findViewById(R.id.line2).setVisibility(GONE);
        }
        // Home style "a" (any case) swaps the background and hides the divider with INVISIBLE,
        // which keeps its space in the layout.
        if ("a".equalsIgnoreCase(AppConfig2.homeStyle)) {
            setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
            line.setVisibility(INVISIBLE);
        }
        if (AppConfig2.feedTopType == 3) {
            CoinClockManager.requestCoinInfo("init", -1);
        }
        // Must come before updateTopView, because initCoinItems assigns feedTopLayout, which
        // updateTopView dereferences in both branches. Passing type 1 there also binds the coin
        // row.
        initCoinItems();
        updateTopView(1);
        smallRecycler = (RecyclerView) findViewById(R.id.home_small_navigation_recycler);
        smallRecycler.setHasFixedSize(true);
        smallRecycler.setFocusable(false);
        smallRecycler.setFocusableInTouchMode(false);
        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        smallRecycler.setLayoutManager(manager);
        smallData = new ArrayList<>();
        smallAdapter = new HomeNavAdapter(smallData, false);
        smallRecycler.setAdapter(smallAdapter);
        smallAdapter.setHeaderView(line);

        verticalRecycler = (RecyclerView) findViewById(R.id.home_aggregation_recycler);
        verticalRecycler.setNestedScrollingEnabled(false);
        verticalRecycler.setHasFixedSize(true);
        verticalRecycler.setFocusable(false);
        verticalRecycler.setFocusableInTouchMode(false);
        // Two columns; the decoration is given the same span count of 2 so that its spacing
        // matches the grid.
        GridLayoutManager manager1 = new GridLayoutManager(getContext(), 2);
        manager1.setOrientation(GridLayoutManager.VERTICAL);
        verticalRecycler.setLayoutManager(manager1);
        verticalRecycler.addItemDecoration(new GridSpaceDecoration(2, this.getResources().getDimensionPixelSize(R.dimen.navigation_item_space), true));
        verticalData = new ArrayList<>();
        verticalAdapter = new HomeNavAdapter(verticalData, true);
        verticalRecycler.setAdapter(verticalAdapter);
        FeedNavigationManager.getInstance();
        // Only change type 0 reloads both lists; other types are ignored by this view.
        FeedNavigationManager.setFeedDataListener(new FeedNavigationManager.FeedDataListener() {

            @Override
            public void dataChange(int type) {
                if (type == 0) {
                    loadAggregationData();
                }
            }

        });

        verticalRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // States from CoinClockManager drive the panel. State 1 refreshes texts and the countdown
        // through updateTopView(2) without rebinding coins. States 2 to 5 pass the shared coin
        // list and the state to the panel, and any other state does nothing. onCoinInfoUpdated
        // rebinds everything with type 1.
        CoinClockManager.setCountdownListener(new CoinClockManager.CountdownListener() {
            @Override
            public void onCountdownTick(int leftSecond, int state) {

                // countdown reached zero on a tick: ask for a refresh once
                if (1 == state && !waitingForReward) {
                    // Trace: a state-1 tick at 0 with waitingForReward false sends the refresh.
                    // Case 1 then runs updateTopView(2), which sees countdown 0 and, unless
                    // upperLimit is set, sets waitingForReward to true, so the following ticks
                    // skip this request.
                    if (CoinClockManager.getClockCountdown() == 0) {
                        CoinClockManager.requestCoinRefresh(true, -1, -1, -1, -1, 0);
                    }
                }
                switch (state) {
                    case 1:
                        updateTopView(2);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        if (feedTopLayout != null) {
                            switch (state) {
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    feedTopLayout.updateCoinState(CoinClockManager.coinInfoList, state);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onCoinInfoUpdated() {
                updateTopView(1);
            }
        });

        loadAggregationData();
    }

    // placeholder coins shown while the user is not logged in
    private void initCoinItems() {
        feedTopLayout = (FeedTopLayout) findViewById(R.id.feed_top_layout);
        coinItems = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            CoinClockManager.CoinInfo item = new CoinClockManager.CoinInfo();
            // Math.random() is in [0, 1), so 5 + [0, 50) truncated gives 5 to 54; for example 0.3
            // gives 5 + 15 = 20.
            item.coinFlash = (int) (5 + Math.random() * (50));
            item.type = "no_login";
            coinItems.add(item);
        }
    }

    /**
     * Syncs the panel with CoinClockManager and AppConfig2. Type 1 rebinds the coin row; any other
     * value, such as the 2 from ticks, keeps it. Each call that gets past the null check replaces
     * the coin click listener, so taps use the account item read in that call.
     */
    private void updateTopView(int type) {
        if (AppConfig2.feedTopType == 3) {
            feedTopLayout.setVisibility(VISIBLE);
            final FeedNavigationManager.NavigationItem topData = CoinClockManager.getAccountInfo();
            // With no account item the panel is hidden and no click listener is set on this call.
            if (topData == null) {
                feedTopLayout.setVisibility(GONE);
                return;
            }
            CoinClockManager.refreshPending = true;
            feedTopLayout.setTitle(topData.name);
            int clockAllCount;
            // Logged out: fixed button and progress texts, zero clock progress and countdown, and
            // four random placeholder coins, rebuilt when missing or not exactly four.
            if (!UserManager.getInstance().isLoggedIn()) {
                feedTopLayout.setBtnText("去登录");
                feedTopLayout.setProgress("0/10次机会");
                if (coinItems == null || coinItems.size() != 4) {
                    coinItems = new ArrayList<>();
                    for (int i = 0; i < 4; i++) {
                        CoinClockManager.CoinInfo item = new CoinClockManager.CoinInfo();
                        item.coinFlash = (int) (5 + Math.random() * (50));
                        item.type = "no_login";
                        coinItems.add(item);
                    }
                }
                feedTopLayout.setCoinItems(coinItems);
                feedTopLayout.setClockProgress(0);
                feedTopLayout.setClockCountdown(0, 0);
            } else {
                // The claim button appears only when the countdown is 0 and the upper limit is not
                // reached; waitingForReward mirrors that choice for the tick listener.
                if (CoinClockManager.getClockCountdown() == 0 && !CoinClockManager.upperLimit) {
                    feedTopLayout.setBtnText("领取奖励");
                    waitingForReward = true;
                } else {
                    feedTopLayout.setBtnText(topData.buttonText);
                    waitingForReward = false;
                }
                feedTopLayout.setProgress(CoinClockManager.clockInCountText);
                clockAllCount = CoinClockManager.clockAllCount;

                // Percentage by integer division, guarded against a zero total: 3 of 10 clock-ins
                // gives 300 / 10 = 30. With a total of 0 no progress is set, so the bar keeps its
                // previous value.
                if (clockAllCount != 0) {
                    feedTopLayout.setClockProgress((CoinClockManager.clockInCount * 100) / CoinClockManager.clockAllCount);
                }

                if (type == 1)
                    feedTopLayout.setCoinItems(CoinClockManager.coinInfoList);

                if (CoinClockManager.clockAllCount == CoinClockManager.clockInCount) {
                    feedTopLayout.setClockCountdown(0, 0);
                } else {
                    feedTopLayout.setClockCountdown(CoinClockManager.getClockCountdown(), CoinClockManager.clockInFlash);
                }
            }
            feedTopLayout.setOnCoinClickListener(new FeedTopLayout.OnCoinClickListener() {
                @Override
                public void onCoinClick(final View view, final String s, int rewardCount) {
                    // Logged-out taps open the login screen before the lock is taken, so they send
                    // no tracking event.
                    if (!UserManager.getInstance().isLoggedIn()) {
                        Context context = getContext();
                        context.startActivity(AppBoxLoginActivity.newIntent(context));
                        return;
                    }
                    // One reward request at a time. The lock is cleared by the dialog button, by a
                    // failed balance request, by the banner jump, or at once when nothing is sent.
                    if (clickInProgress) {
                        return;
                    }
                    clickInProgress = true;

                    final HashMap<String, String> map = new HashMap<>();
                    map.put("top_type", s);

                    // Clock-in tap: it claims only when the countdown is 0 and the upper limit is
                    // not hit. Otherwise it jumps through the banner handler when buttonFlag is
                    // set, or else just releases the lock. The event is tracked in every one of
                    // these cases.
                    if (Objects.equals(s, "clock_in_coin")) {
                        if (CoinClockManager.getClockCountdown() == 0 && !CoinClockManager.upperLimit) {
                            // Captured before the request, so the dialog shows the reward as it
                            // was at tap time.
                            final int reward = CoinClockManager.clockInFlash;
                            CoinClockManager.pauseCoinCountdown();
                            CoinClockManager.requestBalance(s, reward, new CoinClockManager.BalanceListener() {
                                @Override
                                public void onBalanceResult(boolean isSuccess, double balance, long userId) {
                                    if (isSuccess) {
                                        DialogHelper.showFeedTopDialog(getContext(), reward, balance, userId, new DialogHelper.DialogSingleBtnClickListener() {
                                            @Override
                                            public void onBtnClick() {
                                                clickInProgress = false;
                                                // On this path s is "clock_in_coin", so the tapped
                                                // view stays visible and no coinFlash is cleared.
                                                if (!Objects.equals(s, "clock_in_coin")) {
                                                    view.setVisibility(GONE);
                                                    for (CoinClockManager.CoinInfo coinInfo : CoinClockManager.coinInfoList) {
                                                        if (Objects.equals(coinInfo.type, s)) {
                                                            coinInfo.coinFlash = 0;
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onBtnClick(Dialog dialog, String contact, String desc) {

                                            }
                                        });
                                    } else {
                                        clickInProgress = false;
                                    }
                                }
                            });
                            map.put("reward_count", CoinClockManager.clockInFlash + "");
                            map.put("click_type", "get_reward,clock");
                        } else if (topData.buttonFlag) {
                            BannerClickHandler.handleClick(topData, getContext(), 0, "feed_top");
                            clickInProgress = false;
                            map.put("scene", topData.name);
                            map.put("click_type", "jump_to_scene");
                        } else {
                            clickInProgress = false;
                        }
                    } else {
                        // Other coins: the amount comes from the panel's rewardCount, and no
                        // countdown or limit check is made.
                        final int reward = rewardCount;
                        CoinClockManager.pauseCoinCountdown();
                        CoinClockManager.requestBalance(s, reward, new CoinClockManager.BalanceListener() {
                            @Override
                            public void onBalanceResult(boolean isSuccess, double balance, long userId) {
                                if (isSuccess) {
                                    DialogHelper.showFeedTopDialog(getContext(), reward, balance, userId, new DialogHelper.DialogSingleBtnClickListener() {
                                        @Override
                                        public void onBtnClick() {
                                            clickInProgress = false;
                                            if (!Objects.equals(s, "clock_in_coin")) {
                                                // After the dialog button, the tapped coin is hidden
                                                // and every entry of the shared coinInfoList with
                                                // the same type gets coinFlash 0.
                                                view.setVisibility(GONE);
                                                for (CoinClockManager.CoinInfo coinInfo : CoinClockManager.coinInfoList) {
                                                    if (Objects.equals(coinInfo.type, s)) {
                                                        coinInfo.coinFlash = 0;
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onBtnClick(Dialog dialog, String contact, String desc) {

                                        }
                                    });
                                } else {
                                    clickInProgress = false;
                                }
                            }
                        });
                        map.put("click_type", "get_reward,coin");
                        map.put("reward_count", rewardCount + "");
                    }

                    // game_id is added only for a non-empty gameId, and then one u_feed_top_click
                    // event is sent for each tap that passed the lock.
                    if (!TextUtils.isEmpty(topData.gameId)) {
                        map.put("game_id", topData.gameId);
                    }

                    EventTracker.onEvent("u_feed_top_click", map);
                }

            });
        } else {
            feedTopLayout.setVisibility(GONE);
        }
    }

    /**
     * Read in the constructor; field initializers run before the constructor body, so the value is
     * false there.
     */
    private boolean hideSecondLine = false;

    /**
     * Returns the grid item at the adapter's position only when it is fully visible. With fully
     * visible positions 0 to 5, position 3 gives its view and position 6 gives null; partly
     * visible items also give null.
     */
    public View getVerticalRecyclerViewItem() {
        if (verticalRecycler != null) {

            RecyclerView.LayoutManager layoutManager = verticalRecycler.getLayoutManager();
            if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
                int firstPos = ((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                int lastPos = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                if (verticalAdapter.getPosition() >= firstPos && verticalAdapter.getPosition() <= lastPos) {
                    return layoutManager.findViewByPosition(verticalAdapter.getPosition());
                }
            }
        }
        return null;
    }

    public View getSmallRecyclerViewItem() {
        if (smallRecycler != null) {
            // No visibility check here, unlike the grid; findViewByPosition returns null when that
            // position has no laid-out view.
            return smallRecycler.getLayoutManager().findViewByPosition(smallAdapter.getPosition());
        }
        return null;
    }

    /**
     * Returns the first grid item whose guideType equals AppConfig2.currentGuideType, or null when
     * none matches. Objects.equals lets a null current type match an item with a null guideType.
     */
    public FeedNavigationManager.NavigationItem getVerticalRecyclerViewData() {
        if (verticalData != null && verticalData.size() > 0) {
            for (FeedNavigationManager.NavigationItem item : verticalData) {
                if (Objects.equals(AppConfig2.currentGuideType, item.guideType)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Same matching as getVerticalRecyclerViewData, applied to the horizontal list.
     */
    public FeedNavigationManager.NavigationItem getSmallRecyclerViewData() {
        if (smallData != null && smallData.size() > 0) {
            for (FeedNavigationManager.NavigationItem item : smallData) {
                if (Objects.equals(AppConfig2.currentGuideType, item.guideType)) {
                    return item;
                }
            }
        }
        return null;
    }

    public View getFeedTopView() {
        if (feedTopLayout != null) {
            return feedTopLayout;
        }
        return null;
    }

    /**
     * Null unless the panel view exists and CoinClockManager has an account item; the item is
     * fetched again for the return.
     */
    public FeedNavigationManager.NavigationItem getTopData() {
        if (feedTopLayout != null && CoinClockManager.getAccountInfo() != null) {
            return CoinClockManager.getAccountInfo();
        }
        return null;
    }

    public void refreshSmallAdapter() {
        if (smallAdapter != null) {
            smallAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks FeedNavigationManager to fill fresh lists, then routes headerData by showType, ignoring
     * case: "small" goes to the horizontal list, "big" to the grid, and anything else is dropped.
     * For showTypes small, BIG and banner, each list gets one item and the third is left out.
     */
    public void loadAggregationData() {
        List<FeedNavigationManager.NavigationItem> headerData = new ArrayList<>();
        ArrayList<FeedNavigationManager.NavigationItem> aggregationData = new ArrayList<>();
        FeedNavigationManager.getInstance().loadDefaultData(headerData, aggregationData);
        List<FeedNavigationManager.NavigationItem> temp = new ArrayList<>();
        List<FeedNavigationManager.NavigationItem> temp2 = new ArrayList<>();
        for (int i=0; i < headerData.size(); i++) {
            if ("small".equalsIgnoreCase(headerData.get(i).showType)) {
                temp.add(headerData.get(i));
            } else if ("big".equalsIgnoreCase(headerData.get(i).showType)) {
                temp2.add(headerData.get(i));
            }
        }
        // Clears and refills the lists the adapters already hold instead of assigning new ones, so
        // each adapter keeps its data reference and sees the new items after notifyDataSetChanged.
        smallData.clear();
        smallData.addAll(temp);
        if (smallAdapter != null) {
            smallAdapter.notifyDataSetChanged();
        }

        verticalData.clear();
        verticalData.addAll(temp2);
        if (verticalAdapter != null) {
            verticalAdapter.notifyDataSetChanged();
        }
    }

    public void reportTitleView() {
        FeedNavigationManager.getInstance().updateConfig("title_view");
    }

    public void releaseFeedTop() {
        if (feedTopLayout != null) {
            feedTopLayout.release();
        }
    }
}
