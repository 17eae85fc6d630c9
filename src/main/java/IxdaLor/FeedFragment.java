/*
 * Shows the main local feed in a vertical list and measures how long the user stays engaged with
 * it. FeedDataLoader pulls up to 10 items per call from FeedHelper's local feed, retrying while
 * empty, and appends a tips row on a pull-down into a non-empty list; refreshFeed starts that
 * pull-down through two delayed handler tasks. EffectiveTimer ticks every second while the
 * fragment is resumed and adds 1000 ms to effectiveDuration whenever the last scroll stop lies
 * within AppConfig2.effectiveLimit. putExtraInfo reports and resets that total and the exposure
 * count. Exposure tracking and the data prefetch in onCreate run only when
 * FeedHelper.getToutiaoList() contains "com.wyyl.cla".
 */
package IxdaLor;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.presenters.FeedHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedFragment extends BaseListFragment {
    /**
     * Adapter position of the last clicked item, or -1 when none; onResume redraws that row once
     * and resets it.
     */
    private int clickedPosition = -1;
    private FeedDataLoader dataLoader;
    private Handler handler = new Handler();
    /**
     * The tips row most recently appended; a later pull-down that adds a new one removes this one
     * from the loader data first.
     */
    private FeedAdItem tipsItem;
    private boolean refreshing = false;
    private ExposureTracker exposureTracker;
    /**
     * Runs only while resumed: onPause cancels and nulls it, so onResume always starts a fresh
     * one.
     */
    private CountDownTimer effectiveTimer;
    /**
     * Time of the last scroll stop, resume or large load; each EffectiveTimer tick measures
     * against it.
     */
    private long lastScrollTime = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeedHelper.getToutiaoList().contains("com.wyyl.cla")) {
            DynamicFeedLoader.getInstance().initAndGetWyylData(getContext().getApplicationContext(), FeedHelper.wyylChannelTag, FeedHelper.buildCommParams(""));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (exposureTracker != null) {
            exposureTracker.reportVisibleExposure();
            exposureTracker.unregister();
        }
        if (effectiveTimer != null) {
            effectiveTimer.cancel();
            effectiveTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            NewsFeedFragment.userVisible = true;
            if (clickedPosition != -1 && mAdapter != null) {
                mAdapter.notifyItemChanged(clickedPosition);
                clickedPosition = -1;
            }
        }
        if (exposureTracker != null) {
            exposureTracker.register();
        }
        // Resetting on resume counts the first moments after returning as active, up to
        // effectiveLimit.
        lastScrollTime = System.currentTimeMillis();
        if (effectiveTimer == null) {
            // Integer.MAX_VALUE ms with 1000 ms ticks is about 24.8 days, so in practice it runs
            // until cancelled. The weak reference lets the fragment be collected while the timer
            // is still alive.
            effectiveTimer = new EffectiveTimer(new WeakReference<>(FeedFragment.this), Integer.MAX_VALUE, 1000);
            effectiveTimer.start();
        }
    }

    @Override
    public void addTopView(RelativeLayout parent) {
        super.addTopView(parent);
        shapeAwaysShow = true;
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView rv) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is SCROLL_STATE_IDLE, so every stop of a scroll renews the engagement
                // window.
                if (newState == 0) {
                    lastScrollTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                String log = "dx=" + dx + "   dy=" + dy + "  scrollY=" + recyclerView.getY();
            }
        });

        // The tracker exists only under this condition; otherwise onPause, onResume and
        // putExtraInfo skip it.
        if (FeedHelper.getToutiaoList().contains("com.wyyl.cla")) {
            if (exposureTracker == null) {
                exposureTracker = new ExposureTracker(rv, mAdapter);
            }
            exposureTracker.register();
        }

    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        FeedAdapter retAdapter = new FeedAdapter(getActivity(), dataLoader, "ttzx");
        retAdapter.setItemClickListener(new FeedAdapter.FeedItemListener() {
            @Override
            public void onRefresh() {
                refreshFeed();
            }

            @Override
            public void onItemClick(FeedHelper.FeedItem item, View ss, int position) {
                if (item != null) {
                    clickedPosition = position;
                }
            }
        });
        return retAdapter;
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        dataLoader = new FeedDataLoader(false, false);
        // This feed always uses adMode 1.
        dataLoader.adMode = 1;
        return dataLoader;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Releases each item's unionAd and nulls the reference, so the same ad is not released
        // again from this list.
        if (dataLoader != null && dataLoader.getData() != null
                && dataLoader.getData().size() != 0) {
            for (FeedAdItem item : dataLoader.getData()) {
                if (item.unionAd != null) {
                    item.unionAd.release();
                    item.unionAd = null;
                }
            }
        }
    }

    class FeedDataLoader extends BaseDataLoaderImpl<FeedAdItem> {
        /**
         * Whether the last non-empty fetchList appended a tips row; refreshUI uses it to correct
         * the count it shows.
         */
        private boolean tipsAdded = false;

        FeedDataLoader(boolean isMixData, boolean isHotTab) {
            super(isMixData, isHotTab);
        }

        @Override
        public AdRefreshListener createRefreshListener() {
            return new AdRefreshListener() {
                @Override
                public void onAdRefresh() {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            };
        }

        @Override
        public List<FeedAdItem> fetchList(int loadDataType) {
            // Taken before fetching, so the tips row is added only when the list already had
            // items.
            int currentCount = getDataCount();
            ArrayList<FeedHelper.FeedItem> feedItems = null;
            try {
                // Together with the retry loop this makes at most six calls and five 300 ms
                // sleeps, about 1.5 s of waiting, and the sleeps block the calling thread.
                feedItems = FeedHelper.getNextLocalFeeds(10);
                int retryCount = 0;
                // Retry up to five times while the local feed is still empty
                while (retryCount++ < 5
                        && (feedItems == null || feedItems.size() == 0)) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    feedItems = FeedHelper.getNextLocalFeeds(10);
                }
                if (!NetworkUtils.isNetworkAvailable(AppBoxApplication.getHostContext())
                        && (feedItems == null || feedItems.size() == 0)
                        && loadDataType != 1) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(AppBoxApplication.getAppContext(),
                                    getString(R.string.no_errow_network),
                                    Toast.LENGTH_SHORT);
                        }
                    });
                }
            } catch (Exception e) {
            }
            // Exceptions above are swallowed without logging, and a null or empty result ends in
            // an empty list here.
            List<FeedAdItem> ret = new ArrayList<>();
            if (feedItems == null || feedItems.size() == 0) {
                return ret;
            }
            int loadCount = feedItems.size();
            FeedListBuilder.build(ret, feedItems);
            // Set on every non-empty fetch; an empty fetch returns earlier and keeps the previous
            // value.
            tipsAdded = currentCount > 0 && loadCount != 0
                    && loadDataType == 2;
            if (tipsAdded) {
                if (tipsItem != null) {
                    getData().remove(tipsItem);
                }
                tipsItem = new FeedAdItem(5);
                tipsItem.isLoaded = true;
                ret.add(tipsItem);
            }

            return ret;
        }

        @Override
        public void refreshUI(int loadDataType, int addCount, int newDataCount) {
            // The whole list is redrawn after every load, not just the inserted range.
            mAdapter.notifyDataSetChanged();
            if (loadDataType == 2 && addCount > 0) {
                // When a tips row was added, addCount includes it. For example, 10 new items plus
                // the tips row gives addCount 11, and the message shows 10.
                String tips = String.format(getString(R.string.refresh_addCount_tips), (tipsAdded ? addCount - 1 : addCount) + "");
                showDataNumTips(getActivity(), tips);
            }
            // A load with more than 15 new items counts as activity and renews the engagement
            // window.
            if (newDataCount > 15) {
                lastScrollTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public BaseView getBottomLoadingView() {
        return null;
    }

    @Override
    public View getNoDataView() {
        return null;
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public boolean supportLoadMore() {
        return true;
    }

    /**
     * Scrolls to the top, shows the spinner 100 ms later and starts the pull-down 600 ms after
     * that; calls made while a refresh is pending are ignored.
     */
    public void refreshFeed() {
        if (refreshing) return;
        refreshing = true;
        scrollTo(0);
        handler.postDelayed(showRefreshTask, 100);
    }

    final Runnable showRefreshTask = new Runnable() {
        @Override
        public void run() {
            mSwipeRefreshLayout.setRefreshing(true);
            handler.postDelayed(loadTask, 600);
        }
    };

    final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            dataLoader.loadDataPullDown("feed_refresh");
            // The flag clears as soon as loadDataPullDown returns, which lets the next refreshFeed
            // call through.
            refreshing = false;
        }
    };
    /**
     * Engaged milliseconds since the last putExtraInfo report, grown by 1000 per qualifying tick.
     */
    private long effectiveDuration = 0;

    /**
     * Static and holding only a weak reference, so it does not keep the fragment alive; ticks
     * after the fragment is collected do nothing.
     */
    static class EffectiveTimer extends CountDownTimer {
        private WeakReference<FeedFragment> ref;

        public EffectiveTimer(WeakReference<FeedFragment> fragment, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            ref = fragment;
        }

        @Override
        public void onTick(long l) {
            FeedFragment fragment = ref.get();
            // Count time only while the user scrolled recently
            if (fragment != null && (System.currentTimeMillis() - fragment.lastScrollTime) < AppConfig2.effectiveLimit) {
                fragment.effectiveDuration += 1000;
            }
        }

        @Override
        public void onFinish() {

        }
    }

    @Override
    public void putExtraInfo(boolean isEntryPage, HashMap<String, String> extraInfo) {
        // Only for non-entry pages: the engaged time is added and then reset to 0, so each report
        // covers the time since the one before.
        if (extraInfo != null && !isEntryPage) {
            extraInfo.put("effectiveDuration", effectiveDuration + "");
            // is_feed_click is added only when its value is true.
            if (FeedHelper.feedLaunched) {
                extraInfo.put("is_feed_click", FeedHelper.feedLaunched + "");
            }
            effectiveDuration = 0;
            if (exposureTracker != null) {
                // The exposure count is read and then reset, giving it the same per-report window
                // as the duration.
                extraInfo.put("feedExposureCount", exposureTracker.exposureCount + "");
                exposureTracker.resetExposureCount();

            }
        }
    }

}
