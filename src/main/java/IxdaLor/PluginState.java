/*
 * Shows a scrolling feed fragment. FeedDataLoader asks FeedHelper for ten items per fetch and maps
 * each one to a numeric view type. It can also add a shared app-grid row at the head, a bottom row
 * on page 2 and one ad row from a bound remote service. FeedAdapter reads rows back through
 * dataLoader and builds holders with FeedViewHolderFactory. Refreshes pass through paired
 * runnables on the shared handler: the spinner shows first and the load runs 600 ms later.
 * Lifecycle callbacks attach and detach listeners, the broadcast receiver, the service binding and
 * a floating timer window, while static fields expose visibility and plugin state.
 */
package IxdaLor;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.receivers.NetStateBroadcastReceiver;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as a cache and network listener for the fragment's whole lifetime (onCreate to
 * onDestroy). It is the config load callback only while resumed or visible.
 */
public class PluginState extends BaseListFragment implements ConfigManager.RedPackLoadCallback, StateListener, NetStateBroadcastReceiver.NetworkChangeListener {
    private Toast toast;
    private FeedViewHolderFactory viewHolderFactory;
    private FeedDataLoader dataLoader;
    private RedPacketReceiver redPacketReceiver;
    private FeedItem redPacketItem;
    /**
     * onResume reads this flag and then always resets it to false. This class never sets it to
     * true.
     */
    public static boolean pluginOpened=false;
    public static String feedPackageName="";
    /**
     * Set true on resume only when the user-visible hint holds, false on pause, and copied from
     * every setUserVisibleHint call.
     */
    public static boolean feedVisible=false;

    private GdtServiceManager gdtService;
    /**
     * Bound from onCreateView and again from fetchData while gdtService is null, and unbound in
     * onDestroyView.
     */
    private ServiceConnection gdtConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder and reports the app and position ids at once. A RemoteException
            // is only logged, so gdtService stays set.
            gdtService = GdtServiceManager.GdtServiceManagerStub.asInterface(service);
            try {
                gdtService.reportAd("YOUR_GDT_APP_ID","YOUR_GDT_POS_ID");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the next fetchData skip the ad and try bindGdtService
            // again.
            gdtService = null;
        }
    };

    /**
     * The type-5 row added on page 2. The previous instance is removed from the loader data before
     * a new one is appended, so only the latest stays.
     */
    private FeedItem bottomItem;

    /**
     * Set in refreshFeed and cleared only after the delayed load runs. Taps within about 700 ms
     * (100 ms plus 600 ms) are therefore ignored.
     */
    private boolean refreshing = false;
    /**
     * First step of the title-bar refresh: the spinner shows now, and the full reload is scheduled
     * 600 ms later.
     */
    final Runnable startRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            mSwipeRefreshLayout.setRefreshing(true);
            handler.postDelayed(loadRefreshRunnable, 600);
        }
    };
    final Runnable loadRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            dataLoader.loadData("feed_refresh");
            // Cleared right after loadData returns, so the next refreshFeed call is accepted.
            refreshing = false;
        }
    };
    /**
     * Same two-step chain as startRefreshRunnable, but it ends in loadDataPullDown.
     * refreshFeed(true) uses it.
     */
    final Runnable startPullDownRunnable=new Runnable() {
        @Override
        public void run() {
            mSwipeRefreshLayout.setRefreshing(true);
            handler.postDelayed(loadPullDownRunnable, 600);
        }
    };
    final Runnable loadPullDownRunnable = new Runnable() {
        @Override
        public void run() {
            dataLoader.loadDataPullDown("feed_refresh");
            refreshing = false;
        }
    };

    /**
     * Posted 60 s after scrolling stops and cancelled as soon as scrolling starts again. Page
     * activity is only reported false after a full idle minute.
     */
    final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            RedPackTimer.setPageActivities(false);
        }
    };

    @Override
    public boolean supportLoadMore() {
        return true;
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        // Kept in a field because the adapter, runnables and retry logic all read dataLoader. Both
        // flags go straight to BaseDataLoaderImpl as cacheToFile and cleanSpecialRefresh.
        dataLoader = new FeedDataLoader(false, false);
        return dataLoader;
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        // dataLoader must already be set here, or the adapter receives null.
        return new FeedAdapter(getActivity(), dataLoader);
    }

    @Override
    public void addTopView(RelativeLayout topViewContainer) {
        super.addTopView(topViewContainer);
        shapeAwaysShow=true;
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feed_flow_top_view, null);
        topViewContainer.addView(root);
        View titlebar = root.findViewById(R.id.titlebar);
        ViewHelper.setBackgroundSafely(titlebar, R.drawable.ripple_bg);
        titlebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title-bar tap takes the non-click path: scroll to 0, then full reload.
                refreshFeed(false);
            }
        });
    }

    private boolean firstResume=true;

    @Override
    public void onResume() {
        super.onResume();
        ConfigManager.getInstance().setLoadCallback(this);
        if (getUserVisibleHint()) {
            feedVisible=true;
        }
        RecyclerView recyclerView=this.recyclerView;
        Handler handler=this.handler;
        // The listener is static and rebuilt on every resume for the current list. It is attached
        // on every resume and detached in onPause, so a paused feed gets no install events.
        SuperApkHolder.superApkListener = new SuperApkDownloadListener(handler, recyclerView);
        AppInstallTracker.getInstance().addListener(SuperApkHolder.superApkListener);
        resumeTime=System.currentTimeMillis();
        // Whole seconds between the last pause and this resume. For example, a pause at 10,000 ms
        // and a resume at 25,500 ms gives 15. It is only sent when pluginOpened is set.
        long plugin_show_time=(resumeTime-pauseTime)/1000;
        if (pluginOpened){
            ChannelManager.getInstance().showFeedFlowRedPackets(""+plugin_show_time,feedPackageName);
            Map<String, String> map = new HashMap<>();
            map.put("feed_package_name", feedPackageName);
            StatsReporter.reportToServer("user_close_plugin_from_feed", "c.l.a", null,map);
        }
        pluginOpened=false;
        // Only the first resume starts the empty-feed retry chain, 3 s later. After that,
        // onNetworkChanged is the only code here that restarts it.
        if (firstResume){
            handler.postDelayed(retryLoadRunnable,3000);
        }
        if (getView() != null) {
            if (getUserVisibleHint())
                initTracking();
        }
        firstResume=false;
        // Rebinds position 0 with payload 0, so the row there can update in place instead of
        // rebinding fully.
        mAdapter.notifyItemChanged(0, 0);
    }

    private long resumeTime=0;
    private long pauseTime=0;

    /**
     * Reverses onResume: visibility goes off, the pause time is stamped for the next resume's
     * duration, and the install listener and config callback are removed. The floating window is
     * torn down only if the view exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        feedVisible=false;
        pauseTime=System.currentTimeMillis();
        if (SuperApkHolder.superApkListener != null) {
            AppInstallTracker.getInstance().removeListener(SuperApkHolder.superApkListener);
        }
        ConfigManager.getInstance().clearLoadCallback();
        if (getView() != null) {
            stopTracking();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered on the activity here and unregistered in onDestroyView, so it
        // lives as long as the view, not the fragment.
        redPacketReceiver = new RedPacketReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_show_feed_flow_red_packets");
        getActivity().registerReceiver(redPacketReceiver, filter);
        bindGdtService();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);


        // Idle scrolling arms the one-minute timeout. Any other scroll state cancels it and marks
        // the page active at once.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.postDelayed(autoHideRunnable, 60 * 1000L);
                } else {
                    handler.removeCallbacks(autoHideRunnable);
                    RedPackTimer.setPageActivities(true);
                }
            }
        });

    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can run before the view exists, for example inside a pager. The config callback
        // toggles regardless, but the floating window is only touched once getView() is non-null.
        super.setUserVisibleHint(isVisibleToUser);
        feedVisible=isVisibleToUser;
        if (isVisibleToUser) {
            ConfigManager.getInstance().setLoadCallback(this);
            // Rebinds the grid row only if a fetch has already built it.
            if (redPacketItem != null && mAdapter != null) {
                mAdapter.notifyItemChanged(0, 0);
            }
            if (getView() != null) {
                initTracking();
            }
        } else {
            ConfigManager.getInstance().clearLoadCallback();
            if (getView() != null) {
                stopTracking();
            }
        }
    }

    /**
     * Shows the floating window and starts its timer, keyed by this activity's component name.
     * stopTracking dismisses by the same name. Errors go to the log and the crash reporter instead
     * of propagating.
     */
    private void initTracking() {
        try {
            FloatWindowManager.getInstance().showWindow(AppBoxApplication.getAppContext(), getActivity());
            RedPackTimer.setPageActivities(true);
            FloatWindowManager.getInstance().startTimer(AppBoxApplication.getAppContext(), "c.l.a", getActivity().getComponentName().toString());
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }

    }

    private void stopTracking() {
        try {
            FloatWindowManager.getInstance().dismissWindow(getActivity().getComponentName().toString());
            FloatWindowManager.getInstance().stopTimer(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    public BaseView getBottomLoadingView() {
        return null;
    }

    @Override
    public View getNoDataView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.feed_no_data_layout, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (redPacketReceiver != null)
                getActivity().unregisterReceiver(redPacketReceiver);
            // Android throws IllegalArgumentException when unbinding a connection that was never
            // bound. The catch absorbs that case.
            getContext().unbindService(gdtConnection);
        } catch (Exception e) {
        }
        gdtService = null;
    }

    @Override
    public void call(boolean refresh) {
        if (redPacketItem != null && mAdapter != null) {
            mAdapter.notifyItemChanged(0, 0);
        }
    }

    @Override
    public void onLoadSucceed() {
        if (redPacketItem != null && mAdapter != null) {
            mAdapter.notifyItemChanged(0, 0);
        }
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both registrations are undone in onDestroy.
        CacheManager.addListener(this);
        NetStateBroadcastReceiver.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the shared grid item makes the next fetchData build a fresh type-9 item.
        SuperApkHolder.feedData = null;
        CacheManager.removeListener(this);
        NetStateBroadcastReceiver.removeListener(this);
    }

    private void bindGdtService() {
        // Binds only when GdtAdHelper allows it and no service is held yet.
        if (GdtAdHelper.shouldInstallPlugin() && gdtService == null) {
            getContext().bindService(new Intent().setComponent(new ComponentName("com.zenbevel.inner.gdt", "com.zenbevel.inner.gdt.GDTRemoteService")), gdtConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Counts loads in the current retry chain; onNetworkChanged resets it to 0.
     */
    private int emptyRetryCount = 0;
    /**
     * True while a retry is scheduled, so onNetworkChanged does not start a second chain alongside
     * it.
     */
    private boolean retrying = false;
    // Reloads every two seconds while the feed is still empty, at most ten times.
    final Runnable retryLoadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs that see counts 0 to 9 each load and reschedule; the run that sees 10
                // stops. From the first resume, loads fire at 3, 5, ... 21 s, which is ten loads,
                // and the run at 23 s ends the chain.
                if (emptyRetryCount > 9) {
                    retrying = false;
                    return;
                }
                // Reloads only while the loader holds no items. As soon as data exists, the chain
                // ends without rescheduling.
                if (dataLoader != null && (dataLoader.getData() == null || dataLoader.getData().size() == 0)) {
                    dataLoader.loadData(null);
                    handler.postDelayed(retryLoadRunnable, 2000);
                    retrying = true;
                    emptyRetryCount++;
                } else {
                    retrying = false;
                }
            } catch (Exception e) {

            }
        }
    };

    @Override
    public void onNetworkChanged(int state) {
        // Any network change restarts a fresh chain immediately, but only when the feed is empty
        // and no chain is running.
        if (dataLoader != null && dataLoader.getDataCount() == 0 && !retrying) {
            emptyRetryCount = 0;
            handler.postDelayed(retryLoadRunnable, 0);
        }
    }

    /**
     * Cancels the pending idle timeout and reports the page inactive at once.
     */
    public void stopAutoHide() {
        try {
            handler.removeCallbacks(autoHideRunnable);
            RedPackTimer.setPageActivities(false);
        } catch (Exception e) {
        }
    }

    /**
     * Turns each FeedHelper batch into FeedItem rows, then adds the bottom row, the grid row and
     * an ad row where the page and service state allow.
     */
    class FeedDataLoader extends BaseDataLoaderImpl<FeedItem> {
        private boolean firstLoad = true;

        private FeedDataLoader(boolean cacheToFile, boolean cleanSpecialRefresh) {
            super(cacheToFile, cleanSpecialRefresh);
        }

        /**
         * Type 3 (load more) fetches the next page; the first load and a pull-down fetch page 1.
         */
        @Override
        protected List<FeedItem> fetchList(int requestType) {
            return fetchData(requestType == 3 ? upPage : 1);
        }

        @Override
        public AdRefreshListener createRefreshListener() {
            // The redraw is posted to handler, so it runs on the handler's thread rather than
            // inside the ad callback.
            return new AdRefreshListener() {
                @Override
                public void onAdRefresh() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshUI();
                        }
                    });
                }
            };
        }

        @Override
        public void refreshUI(int loadType, int addCount, int curCount) {
            // The counts are ignored; every load redraws the whole list.
            refreshUI();
        }

        protected List<FeedItem> fetchData(int pageIndex) {
            int feedCount=getData()==null?0:getData().size();
            // An empty loader marks the request as a retry when FeedHelper.getNext is asked for 10
            // items.
            boolean isRetry=(feedCount==0);
            List<FeedHelper.FeedItem> feedItems = null;
            try {
                feedItems = FeedHelper.getNext(10, isRetry);
                firstLoad = false;
                // The toast appears only when there is no network, the batch came back empty and
                // pageIndex is not 1. Any earlier toast is cancelled first, so repeated failures
                // do not stack.
                if (!NetworkUtils.isNetworkAvailable(AppBoxApplication.getRootContext()) && (feedItems == null||feedItems.size()==0)&&(pageIndex!=1)) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(getActivity(), getString(R.string.no_errow_network), Toast.LENGTH_SHORT);
                    toast.show();
                }
            } catch (Exception e) {

            }
            List<FeedItem> datas = new ArrayList<>();
            if (feedItems == null || feedItems.size() == 0)
                return datas;
            int feedItemsSize = feedItems.size();
            // Items with an author picture become type 8 if they have images and are not video,
            // otherwise 7. Without one, the first match wins: sub-items 11, vertical 10, no images
            // 3, long video 6, other video 1, three or more images 2, one or two images 1. For
            // example, a non-video item with 2 pictures, no author picture or sub-items, and not
            // vertical becomes type 1.
            for (int i = 0; i < feedItemsSize; i++) {
                FeedHelper.FeedItem feedItem = feedItems.get(i);
                int imageCount = feedItem.pics == null ? 0 : feedItem.pics.size();
                boolean hasAuthorPic = !TextUtils.isEmpty(feedItem.authorPic);
                if (hasAuthorPic) {
                    if (imageCount > 0 && !feedItem.isVideo) {
                        datas.add(new FeedItem(8, feedItem));
                    } else {
                        datas.add(new FeedItem(7, feedItem));
                    }
                } else if (feedItem.subItems != null) {
                    datas.add(new FeedItem(11, feedItem));
                } else if (feedItem.isVertical) {
                    datas.add(new FeedItem(10, feedItem));
                } else if (imageCount == 0) {
                    datas.add(new FeedItem(3, feedItem));
                } else if (feedItem.isVideo) {
                    if (feedItem.isLongVideo)
                        datas.add(new FeedItem(6, feedItem));
                    else
                        datas.add(new FeedItem(1, feedItem));
                } else if (imageCount >= 3) {
                    datas.add(new FeedItem(2, feedItem));
                } else if (imageCount < 3 && !feedItem.isVertical) {
                    datas.add(new FeedItem(1, feedItem));
                }
            }

            // The bottom row is added only when pageIndex is exactly 2 and the batch is non-empty.
            // checked is set to true on it.
            if (feedItemsSize != 0 && pageIndex == 2) {
                if (bottomItem != null)
                    getData().remove(bottomItem);
                bottomItem = new FeedItem(5);
                bottomItem.checked = true;
                datas.add(bottomItem);
            }

            // For a non-empty batch whose pageIndex is not 3, the shared type-9 item's apks list
            // is refilled from getCommonApks. A 'redpacket' AppItem goes in front whenever that
            // list is non-null.
            if (feedItemsSize > 0 && pageIndex != 3) {
                boolean isFirstPage=pageIndex==1;
                if (SuperApkHolder.feedData == null) {
                    SuperApkHolder.feedData = new FeedItem(9);
                }
                List<AppItem> apps = SuperApkHolder.getCommonApks();
                if (apps != null) {
                    if (SuperApkHolder.feedData.apks == null)
                        SuperApkHolder.feedData.apks = new ArrayList<>();
                    SuperApkHolder.feedData.apks.clear();
                    SuperApkHolder.feedData.apks.addAll(apps);
                    // superApk is created once and reused, so index 0 of the grid is the same
                    // object on every fetch.
                    if (SuperApkHolder.superApk == null) {
                        SuperApkHolder.superApk = new AppItem();
                        SuperApkHolder.superApk.setAppName("redpacket");
                    }
                    SuperApkHolder.feedData.apks.add(0, SuperApkHolder.superApk);
                }
                if (isFirstPage)
                    ApkGridHolder.resetScrollState();
                // redPacketItem is set even when the grid is empty. It moves to the head of this
                // batch only when it has apps, and is taken out of the existing data first so it
                // is not listed twice.
                redPacketItem = SuperApkHolder.feedData;
                if (redPacketItem.apks != null && redPacketItem.apks.size() > 0) {
                    getData().remove(redPacketItem);
                    datas.add(0, redPacketItem);
                }
            }
            // At most one ad per fetch. It becomes type 12 when it has a description and type 2
            // otherwise. It goes at index 4 when the batch had more than 4 feed items, else at the
            // end. With 10 feed items plus the grid at 0, the ad lands after the third feed row.
            if (gdtService !=null) {
                GdtAdInfo feedGdtAdInfo=null;
                try {
                    feedGdtAdInfo=gdtService.fetchAdInfo();
                    if (feedGdtAdInfo!=null){
                        // The ad's own listener is notified before its row is built.
                        feedGdtAdInfo.listener.onAdFetched();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (feedGdtAdInfo!=null){
                    FeedItem feedItem;
                    if (!TextUtils.isEmpty(feedGdtAdInfo.desc)){
                        feedItem=new FeedItem(12);
                    }else {
                        feedItem=new FeedItem(2);
                    }
                    // A non-null extra makes the adapter skip the item click listener for this
                    // row.
                    feedItem.extra=feedGdtAdInfo;
                    if (feedItemsSize>4)
                        datas.add(4,feedItem);
                    else
                        datas.add(feedItem);
                    if (feedGdtAdInfo!=null){
                        // Reports a show event built from the ad's fields, plus whether its token
                        // names an installed plugin.
                        Map<String, String> map=new HashMap<>();
                        map.put("title",feedGdtAdInfo.appId);
                        map.put("desc",feedGdtAdInfo.posId);
                        map.put("iconUrl",feedGdtAdInfo.title);
                        map.put("imgUrl",feedGdtAdInfo.desc);
                        map.put("img0",feedGdtAdInfo.imageUrl);
                        map.put("img1",feedGdtAdInfo.clickUrl);
                        map.put("img2",feedGdtAdInfo.landingUrl);
                        map.put("packageName",feedGdtAdInfo.token);
                        map.put("packageLabel",feedGdtAdInfo.extra);
                        try {
                            map.put("packageName_is_install",""+PluginManager.getInstance().isPluginInstalled(feedGdtAdInfo.token));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        StatsReporter.reportEventAll("gdt_show_from_feed", "c.l.a",
                                "", map);
                    }
                }
            }else {
                // Without a bound service this fetch has no ad row. A bind is attempted so later
                // fetches can have one.
                bindGdtService();
            }
            return datas;
        }

        protected void refreshUI() {
            mAdapter.notifyDataSetChanged();
        }
    }

    class FeedAdapter extends BaseRecyclerAdapter {
        FeedAdapter(Context context, BaseListLoader baseDataLoader) {
            super(context, baseDataLoader);
            // Each adapter built replaces the fragment's factory field.
            viewHolderFactory = new FeedViewHolderFactory();
        }

        @Override
        public int coverGetItemViewType(int position) {
            // Entries that are not FeedItem fall back to view type 1.
            Object item = dataLoader.getItem(position);
            if (item instanceof FeedItem) {
                return ((FeedItem) item).viewType;
            }
            return 1;
        }

        @Override
        public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
            return viewHolderFactory.createViewHolder(parent, viewType);
        }

        @Override
        public void coverOnBindViewHolder(final BaseViewHolder holder, int position) {
            final FeedItem item = dataLoader.getItem(position);
            holder.setUpView(item, position, this);
            final int viewType = item.viewType;
            // Grid rows (9), described ads (12), type 4 and any row carrying extra return before a
            // click listener is attached.
            if (viewType == 9
                    || viewType == 12
                    || viewType == 4
                    || item.extra != null) {
                return;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bottom row refreshes through the pull-down path; every other row opens
                    // its detail.
                    if (5 == viewType) {
                        refreshFeed(true);
                    } else {
                        FeedHelper.launchFeedItem(getActivity(), item.detail);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until the loader exists; after that, the count comes straight from the loader.
            return dataLoader == null ? 0 : dataLoader.getDataCount();
        }
    }

    class RedPacketReceiver extends BroadcastReceiver {

        private RedPacketReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is skipped when all three counts are 0 or less, or when an ad count is
            // given but no ad is ready. For example, coin 0, diamond 0, yomob 1 with no ready ad
            // returns here. It is also skipped before the first resume has completed.
            if (StringUtils.isEqual("action_show_feed_flow_red_packets", intent.getAction())) {
                final int coinNum = intent.getIntExtra("coin_num", 0);
                final int diamondNum = intent.getIntExtra("extract_diamond", 0);
                final int adNum = intent.getIntExtra("yomob", 0);
                if ((adNum > 0 && !AdManager.isAdReady()) || ((coinNum <= 0 && diamondNum <= 0 && adNum <= 0))) {
                    return;
                }
                if (firstResume) {
                    return;
                }
                // The dialog opens 500 ms later on the fragment's handler, using the current
                // activity.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PopupHelper.showFlashCoinExtractDialog(getActivity(), coinNum, diamondNum, adNum);
                    }
                }, 500);
            }
        }
    }


    public void scrollRecyclerTo(int position) {
        // Does nothing until the list view exists.
        if (recyclerView != null)
            recyclerView.scrollToPosition(position);
    }

    public void refreshFeed(boolean byClick) {
        // Ignored while an earlier refresh is pending. A click scrolls to 1 when the grid row sits
        // at 0, otherwise to 0, then pulls down. A non-click refresh always scrolls to 0 and runs
        // the full reload.
        if (!refreshing) {
            refreshing = true;
            if (byClick) {
                if (redPacketItem != null && redPacketItem.apks != null && redPacketItem.apks.size() > 0) {
                    scrollTo(1);
                } else {
                    scrollTo(0);
                }
                handler.postDelayed(startPullDownRunnable, 100);
            } else {
                scrollTo(0);
                handler.postDelayed(startRefreshRunnable, 100);
            }
        }
    }
}
