/*
 * Shows one channel's feed in a vertical list, set up from fragment arguments (channel tag, ad
 * flag, short-video flag) that onCreate reads before it creates the channel service. The inner
 * ChannelDataLoader pulls up to 10 items per call from FeedHelper for that channel and retries
 * while the result is empty. FeedListBuilder turns the items into FeedAdItem rows, and a pull-down
 * into a non-empty list also appends a tips row whose count refreshUI shows. refreshFeed chains
 * two delayed handler tasks: scroll to top, show the spinner after 100 ms, then start the
 * pull-down load 600 ms later. On pause the fragment flushes exposure and sends a leave event for
 * each loaded item whose id is in FeedEventReporter.sharedParams, then clears that map.
 */
package IxdaLor;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.presenters.FeedHelper;
import c.l.a.views.customviews.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelFragment extends BaseListFragment {
    /**
     * Adapter position of the last clicked item, or -1 when none; onResume redraws that row once
     * and resets it.
     */
    private int clickedPosition = -1;
    private ChannelDataLoader dataLoader;
    private Handler handler = new Handler();
    /**
     * The tips row most recently appended; a later pull-down that adds a new one removes this one
     * from the loader data first.
     */
    private FeedAdItem tipsItem;
    /**
     * Guards refreshFeed against re-entry until loadTask runs and clears it.
     */
    private boolean refreshing = false;
    private ExposureTracker exposureTracker;
    private String channelTag;
    private boolean insertAd = false;
    /**
     * Passed to the channel service and every feed query, and selects adMode 0 instead of 2 in
     * onCreateDataLoader.
     */
    private boolean shortVideo = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate so that channelTag and shortVideo are set when
        // the service is created below; with no arguments channelTag stays null and shortVideo
        // false.
        if (getArguments() != null) {
            insertAd = getArguments().getBoolean("insert_ad");
            channelTag = getArguments().getString("channel_tag");
            shortVideo = getArguments().getBoolean("is_short_video");
        }
        super.onCreate(savedInstanceState);
        DynamicFeedLoader.getInstance().newWyylChannelService(getContext().getApplicationContext(), channelTag, FeedHelper.buildCommParams(""), shortVideo);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Flush exposures of rows still on screen before tracking stops; onResume registers the
        // tracker again.
        if (exposureTracker != null) {
            exposureTracker.reportVisibleExposure();
            exposureTracker.unregister();
        }
        // getData() must return an ArrayList here, or the cast throws.
        if (mBaseCommonDataLoader != null && mBaseCommonDataLoader.getData() != null) {
            ArrayList<FeedAdItem> data = (ArrayList<FeedAdItem>) mBaseCommonDataLoader.getData();
            if (FeedEventReporter.sharedParams != null && FeedEventReporter.sharedParams.size() != 0
                    && data != null) {
                // For every loaded item whose feed id is a key in sharedParams, report a leave
                // event that carries the video length and the viewed time as strings.
                for (FeedAdItem item : data) {
                    if (item.feedItem != null) {
                        String id = item.feedItem.id;
                        if (FeedEventReporter.sharedParams.containsKey(id)) {
                            HashMap<String, String> extraInfo = new HashMap<>();
                            extraInfo.put("videotime", item.feedItem.videoTime + "");
                            extraInfo.put("viewtime", item.feedItem.viewTime + "");
                            FeedEventReporter.reportEvent("b_leave_youkuvideo", item, extraInfo);
                        }
                    }
                }
                // Clearing after reporting keeps a later pause from sending the same leave events
                // again unless new ids are added.
                if (FeedEventReporter.sharedParams != null && FeedEventReporter.sharedParams.size() > 0) {
                    FeedEventReporter.sharedParams.clear();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only while this page is the visible one: mark the feed as user-visible and redraw the
        // row clicked before leaving, so its state is current on return.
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
    }

    @Override
    public void addTopView(RelativeLayout parent) {
        super.addTopView(parent);
        shapeAwaysShow = true;
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView rv) {
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        // The tracker is created once and kept across view recreation, but it is registered on
        // every call.
        if (exposureTracker == null) {
            exposureTracker = new ExposureTracker(rv, mAdapter);
        }
        exposureTracker.register();
        VideoPlayManager.getInstance().bindRecyclerView(rv);
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        // dataLoader is handed to the adapter here, so it is null unless onCreateDataLoader ran
        // first.
        FeedAdapter retAdapter = new FeedAdapter(getActivity(), dataLoader, "wyylChannel");
        retAdapter.setItemClickListener(new FeedAdapter.FeedItemListener() {
            @Override
            public void onRefresh() {
                // A refresh requested by the adapter goes through refreshFeed, so it shares the
                // re-entry guard.
                refreshFeed();
            }

            @Override
            public void onItemClick(FeedHelper.FeedItem item, View ss, int position) {
                if (item != null) {
                    // Only the position is stored; onResume redraws it later.
                    clickedPosition = position;
                }
            }
        });
        return retAdapter;
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        dataLoader = new ChannelDataLoader(false, false);
        if (shortVideo) {
            dataLoader.adMode = 0;
        } else {
            dataLoader.adMode = 2;
        }
        return dataLoader;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending toast, spinner or load task so none of them runs after destroy.
        handler.removeCallbacksAndMessages(null);
        // Nulls the static shared map; onPause checks for null before using it.
        FeedEventReporter.sharedParams = null;
    }

    class ChannelDataLoader extends BaseDataLoaderImpl<FeedAdItem> {

        ChannelDataLoader(boolean isMixData, boolean isHotTab) {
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
                feedItems = FeedHelper.getNextFeedsByChannel(channelTag, 10, shortVideo);
                int retryCount = 0;
                // Retry up to five times while the channel feed is still empty
                while (retryCount++ < 5
                        && (feedItems == null || feedItems.size() == 0)) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    feedItems = FeedHelper.getNextFeedsByChannel(channelTag, 10, shortVideo);
                }
                // Show a no-network toast only when the network is down, the result is still empty
                // and the load type is not 1; posting through the handler runs it on the handler's
                // thread.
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
                // Any exception leaves feedItems as last assigned; if that is null the method
                // returns an empty list below.
                e.printStackTrace();
            }
            List<FeedAdItem> ret = new ArrayList<>();
            // An empty result returns an empty list and leaves the existing tips row in place.
            if (feedItems == null || feedItems.size() == 0) {
                return ret;
            }
            int loadCount = feedItems.size();
            FeedListBuilder.build(ret, feedItems);
            // Only a type 2 load into existing data moves the tips row to the end of this batch.
            // For example, 10 items fetched into a list of 20 return 11 rows, and the old tips row
            // is taken out of the data.
            if (currentCount > 0 && loadCount != 0
                    && loadDataType == 2) {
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
                // Subtracts the tips row when one was appended. For example, addCount 11 is shown as
                // 10 new items.
                int shownCount = (tipsItem != null && getData().contains(tipsItem)) ? addCount - 1 : addCount;
                // The localized format string receives the count as a string.
                String tips = String.format(getString(R.string.refresh_addCount_tips), shownCount + "");
                showDataNumTips(getActivity(), tips);
            }
        }
    }

    /**
     * This page has no bottom loading view, no no-data view and no page id, while load-more stays
     * enabled.
     */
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
            // mSwipeRefreshLayout must exist by the time this task runs.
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

}
