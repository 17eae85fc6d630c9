/*
 * Shows a vertically paged feed of short videos with draw-video ads mixed in, and pays a reward
 * after an ad has been watched. loadVideoList posts a request, parses the reply into newVideos,
 * and handleDataList merges that page into videoAds, the list the adapter also reads;
 * DrawVideoAdListener then inserts ads into the same page. When scrolling stops, handlePlay plays
 * the snapped video, or renders the snapped ad and starts a reward timer chosen by config flags.
 * The loading flag keeps requests from overlapping and blocks touch while a page loads. Lifecycle
 * callbacks register the connectivity receiver and pause or resume the ad timer.
 */
package IxdaLor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.baseclass.ui.VSwipeRefreshLayout;
import c.l.a.video.smallvideo.bean.SmallVideoEntity;
import c.l.a.video.smallvideo.bean.VideoAdEntity;
import c.l.a.views.AppBoxBaseFragment;
import c.l.a.views.customviews.CustomLinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannevel.union.sdk.UnionDrawVideoAd;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallVideoFragment extends AppBoxBaseFragment {
    /**
     * Not read or written anywhere in this class.
     */
    static boolean sInitialized;
    /**
     * The snap view last handled by handlePlay. handlePlay returns early while the snapped view is
     * still this one, so clearing it forces the next call to play again.
     */
    public View currentSnapView;
    /**
     * Set when a request starts and cleared by setRefreshingState. While true, loadVideoList
     * returns at once and LoadingTouchListener swallows touches.
     */
    boolean loading;
    private TextView noContentText;
    private LoadMoreAdapter wrapperAdapter;
    /**
     * Length of the current mode "B" ad in milliseconds. AdProgressTimer reads it to turn time
     * left into progress.
     */
    long adDuration;
    /**
     * Feed items, videos and ads, in display order. The same list is passed to SmallVideoAdapter,
     * so any change here must be followed by a notify call on the adapter.
     */
    List<VideoAdEntity> videoAds;
    /**
     * Items passed in by the caller. They are put at the head of the first page and then cleared,
     * so later pages do not add them again.
     */
    private List<VideoAdEntity> initialVideos;
    private boolean adFlag = false;
    private String clickFrom;
    /**
     * Holds at most one ad timer. cancelAdTimer sets it to null, so the next ad builds a fresh
     * timer.
     */
    private AdCountDownTimer adTimer;
    private ScrollPlayHelper playHelper;
    SmallVideoAdapter adapter;
    RecyclerView recyclerView;
    CustomLinearLayoutManager layoutManager;
    private VSwipeRefreshLayout refreshLayout;
    private LinearLayout networkErrorLayout;
    private PagerSnapHelper snapHelper;
    /**
     * Videos left over after whole ad slots are counted. It carries into the next page so that
     * short pages still add up to ads.
     */
    int leftoverCount;
    /**
     * Set by pull-to-refresh. handleDataList passes it to the adapter once and then clears it.
     */
    boolean needRefresh;
    /**
     * Adapter index to scroll to and mark current when initialVideos are shown.
     */
    private int initPosition;
    /**
     * Only the most recent page, rebuilt on each successful reply. DrawVideoAdListener uses its
     * size to find where that page starts in videoAds.
     */
    ArrayList<VideoAdEntity> newVideos;
    boolean loadingMore = false;
    private int lastNetworkType;
    private int lastPlayedPosition = 0;
    /**
     * Overwritten by AdController.resolveAdPlatformCode after each page. It is then passed to
     * getSlotPriorityFallback and AdLoader.
     */
    int columnCount = 107;
    /**
     * Time of the last finished reward ad. It is also written to preferences, and the interval
     * checks read it back from there.
     */
    long lastAdShowTime = 0;
    /**
     * Index in videoAds of the ad that is being timed.
     */
    private int adPosition = -1;
    public Handler handler = new MessageHandler();
    /**
     * Counts one-second ticks of the loadDrawAd countdown. cancelAdTimer resets it to zero.
     */
    private int adElapsedSeconds = 0; //广告播放计时
    /**
     * Set once, from the first page that asks for ads, to the slot size.
     */
    int firstPosition = -1;
    /**
     * Reset to 0 on a full refresh.
     */
    int pageIndex;

    /**
     * Builds the fragment with its start index, its starting items and the source tag. onCreate
     * reads these back under the same keys. The list is stored with putSerializable, so at runtime
     * it must be a Serializable implementation.
     */
    public static SmallVideoFragment newInstance(int initPosition, List<VideoAdEntity> dataList, String clickFrom) {
        SmallVideoFragment smallVideoFragment = new SmallVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("initPosition", initPosition);
        bundle.putSerializable("tempVideoList", (Serializable) dataList);
        bundle.putString("click_from", clickFrom);
        smallVideoFragment.setArguments(bundle);
        return smallVideoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are found before the adapters are built; the adapters only need videoAds.
        View view = inflater.inflate(R.layout.activity_small_video, container, false);
        networkErrorLayout = view.findViewById(R.id.network_error_layout);
        noContentText = view.findViewById(R.id.tv_no_content);
        refreshLayout = view.findViewById(R.id.swipeRefresh);
        refreshLayout.setColorSchemeResources(R.color.swiperefreshcolor);
        recyclerView = view.findViewById(R.id.small_video_recycler);
        //设置Snap效果
        snapHelper = new PagerSnapHelper();
        // The PagerSnapHelper makes each fling stop on a single item. handlePlay and the receiver
        // ask it for the snapped view.
        snapHelper.attachToRecyclerView(recyclerView);
        layoutManager = new CustomLinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // A videoAds list left over from an earlier view is kept, so recreating the view does not
        // lose loaded items.
        if (videoAds == null) {
            videoAds = new ArrayList<>();
        }
        newVideos = new ArrayList<>();
        adapter = new SmallVideoAdapter(getContext(), videoAds);
        // The LoadMoreAdapter wraps the real adapter to add the load-more and retry footer. The
        // wrapper is the one attached to the RecyclerView.
        wrapperAdapter = new LoadMoreAdapter(getContext(), adapter);
        recyclerView.setAdapter(wrapperAdapter);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null, which holds when the fragment was made by
        // newInstance.
        initPosition = getArguments().getInt("initPosition", 0);
        initialVideos = (List<VideoAdEntity>) getArguments().getSerializable("tempVideoList");
        clickFrom = getArguments().getString("click_from");
        try {
            // Records the network type at creation. Later the receiver acts only when the type
            // differs from this value. Any failure here leaves it at 0.
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                lastNetworkType = activeNetworkInfo.getType();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads as a continuation when starting items were given: the list is not cleared and no
        // refresh spinner is shown. The starting items are still put first by handleDataList.
        loadVideoList(initialVideos != null && initialVideos.size() != 0);
        // The listeners are added after the request is queued. The request is asynchronous, so its
        // reply arrives after they are in place.
        wrapperAdapter.setOnLoadMoreListener(new LoadMoreListener(this));
        recyclerView.addOnScrollListener(new PlayScrollListener(this));
        recyclerView.addOnChildAttachStateChangeListener(new ChildAttachListener(this));
        recyclerView.setOnTouchListener(new LoadingTouchListener(this));
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        adapter.setFinishListener(new AdapterFinishListener(this));
        adapter.setItemListener(new ItemClickListener(this));
    }

    /**
     * Shows either the error layout or the feed, based on current connectivity. It returns whether
     * the network is up, so callers can stop early when it is down.
     */
    private boolean updateNetworkView() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            networkErrorLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            return false;
        } else {
            networkErrorLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * 加载小视频信息流
     */
    public void loadVideoList(final boolean ifLoadMore) {
        // Offline or already loading means no request is made. The loading flag stays as it is.
        if (!updateNetworkView() || loading) {
            return;
        }
        loading = true; //防止重复刷新
        // A full refresh resets paging and the ad leftover, and puts the current index back to the
        // top.
        if (!ifLoadMore) {
            adapter.setCurrentIndex(0);
            refreshLayout.setRefreshing(true);
            pageIndex = 0;
            leftoverCount = 0;
        }
        String channelName = "魔音";
        try {
            JSONObject obj = new JSONObject();
            obj.put("app_name", channelName);
            String json = obj.toString();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
            ApiClient.getInstance().api.getSmallVideoList(requestBody).enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray array = jsonObject.getJSONArray("data");
                        //Json的解析类对象
                        Gson parser = new Gson();
                        Type type = new TypeToken<List<SmallVideoEntity>>() {
                        }.getType();
                        // The server's "data" array is mapped to SmallVideoEntity through Gson.
                        // Any parse failure lands in the catch below, which clears the loading
                        // state.
                        List<SmallVideoEntity> smallVideoList = (List<SmallVideoEntity>) parser.fromJson(array.toString(), type);
                        if (smallVideoList != null) {
                            newVideos.clear();
                            for (int i = 0; i < smallVideoList.size(); i++) {
                                // Each item is tagged "recommend" and wrapped as a video-type
                                // entry with no ad.
                                smallVideoList.get(i).setTab_option("recommend");
                                VideoAdEntity videoEntity = new VideoAdEntity(smallVideoList.get(i), VideoAdEntity.SHORT_VIDEO_TYPE, null);
                                newVideos.add(videoEntity);
                            }
                            // Clears loading before the merge, so a scroll that reaches the end
                            // can ask for the next page even while ads are still loading.
                            setRefreshingState(false);
                            handleDataList(ifLoadMore);
                            columnCount = AdController.resolveAdPlatformCode();
                            DisplayMetrics dm = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            // Ads for this page come from the new videos plus last page's
                            // remainder, divided by the slot size. Example with a slot of 4: 10
                            // new videos and leftover 0 give adNum 2 and leftover 2. The next page
                            // of 10 then gives 12/4 = 3 and leftover 0. A slot size of 0 throws,
                            // and the catch ends the load.
                            int adNum = (newVideos.size() + leftoverCount) / AdController.getSlotPriorityFallback(columnCount);
                            leftoverCount = (newVideos.size() + leftoverCount) % (AdController.getSlotPriorityFallback(columnCount));
                            //判断是否需要加载广告; 如果为0，则不需要加载
                            if (adNum == 0 || AppConfigManager.getInstance().getAdvertisingShowFlag() == 0f) {
                                setRefreshingState(false);
                            } else {
                                if (firstPosition == -1) {
                                    firstPosition = AdController.getSlotPriorityFallback(columnCount);
                                }
                                // The ads arrive in DrawVideoAdListener, which inserts them into
                                // the page that was just added.
                                AdLoader.loadDrawVideoAd(columnCount, adNum, new DrawVideoAdListener(SmallVideoFragment.this));
                            }
                        }
                    } catch (Exception e) {
                        setRefreshingState(false);
                    }
                }

                @Override
                public void OnFailed(int code, String errorMessage) {
                    setRefreshingState(false);
                    // Lets the footer offer a retry, which calls loadVideoList(true) again.
                    wrapperAdapter.showLoadFailed(); //请求失败显示刷新界面
                }
            });
        } catch (Exception e) {
            setRefreshingState(false);
        }
    }

    /**
     * Sets both request flags and the spinner together. Calling it with false is the only way
     * loading is cleared.
     */
    void setRefreshingState(boolean b) {
        loadingMore = b;
        loading = b;
        refreshLayout.setRefreshing(b);
    }

    /**
     * 处理获得的数据列表
     */
    void handleDataList(boolean ifLoadMore) {
        try {
            // Only a full refresh drops the old items. Loading more appends to them.
            if (!ifLoadMore) {
                videoAds.clear();
            }
            if (needRefresh) {
                adapter.setRefreshing(needRefresh);
                needRefresh = false;
            }
            // The caller's items go ahead of the fetched page, and the adapter is told which one
            // is current.
            if (initialVideos != null && initialVideos.size() > 0) {
                videoAds.addAll(initialVideos);
                adapter.setCurrentIndex(initPosition);
            }
            videoAds.addAll(newVideos);
            // Notifies the wrapper, not the inner adapter, so the footer position is updated too.
            recyclerView.getAdapter().notifyDataSetChanged();
            if (initialVideos != null && initialVideos.size() > 0) {
                // Scrolls only after the notify, so the target row exists. The list is then
                // cleared, which stops this branch on later pages.
                layoutManager.scrollToPositionWithOffset(initPosition, 0);
                initialVideos.clear();
            }
            // Lets the footer trigger another load-more.
            wrapperAdapter.resetLoadingState(); //重置加载状态
        } catch (Exception e) {
        }
    }

    /**
     * Plays whatever the snap helper has settled on. A video row starts playing, or shows the
     * Wi-Fi prompt first when on mobile data and the prompt has not been shown yet. An ad row gets
     * its draw view, and one of the reward flows runs. Any exception is swallowed by the outer
     * catch.
     */
    public void handlePlay() {
        try {
            if (layoutManager == null || snapHelper == null)
                return;
            View snapView = snapHelper.findSnapView(layoutManager);
            // Repeated idle events on the same item do nothing, so a playing video is not
            // restarted.
            if (snapView == currentSnapView) {
                return;
            }
            currentSnapView = snapView;
            //播放之前，暂停上个播放的视频
            VideoConfig.releaseAllVideos();
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(currentSnapView);
            if (viewHolder != null && viewHolder instanceof SmallVideoAdapter.VideoViewHolder) {
                boolean dataReport = false;
                if (!NetworkUtils.isWifi(getActivity()) && !VideoConfig.WIFI_TIP_DIALOG_SHOWED) {
                    ((SmallVideoAdapter.VideoViewHolder) viewHolder).player.showWifiDialog();
                } else {
                    ((SmallVideoAdapter.VideoViewHolder) viewHolder).player.startVideo();
                    dataReport = true;
                    ReadTimeManager.resetReadTickCount();
                }
                // The position can be at or past videoAds.size() when it points at the load-more
                // footer. In that case nothing is reported.
                if (viewHolder.getLayoutPosition() < videoAds.size()) {
                    SmallVideoEntity newEntity = videoAds.get(viewHolder.getLayoutPosition()).smallVideoEntity;
                    boolean forwardFlag = true;

                    // The direction is judged by comparing positions. Going from 3 to 4 gives
                    // true; going from 4 back to 3, or staying at the same index, gives false.
                    if (lastPlayedPosition < viewHolder.getLayoutPosition()) { //记录上一次的位置和最新的位置，如果增大，则说明上滑
                        forwardFlag = true;
                    } else {
                        forwardFlag = false;
                    }

                    // The switch report names the video that was played last and the one now
                    // shown. The play report is sent only when playback really started, not when
                    // the Wi-Fi prompt was shown.
                    VideoDataReporter.reportSwitch(videoAds.get(lastPlayedPosition).smallVideoEntity.get_id(), newEntity, forwardFlag);
                    if (dataReport) {
                        VideoDataReporter.reportPlay(newEntity, true);
                    }
                    lastPlayedPosition = viewHolder.getLayoutPosition();
                }

                // A video row cancels any ad countdown still running from a row left behind.
                cancelAdTimer();

            } else if (viewHolder != null && viewHolder instanceof SmallVideoAdapter.AdViewHolder2) { //self ad view
                ReadTimeManager.resetReadTickCount();
                // Reading-time counting is paused while an ad is on screen.
                ReadTimeManager.onActivityPaused();
                final SmallVideoAdapter.AdViewHolder2 adHolder2 = (SmallVideoAdapter.AdViewHolder2) viewHolder;
                UnionDrawVideoAd videoAd = videoAds.get(adHolder2.getAdapterPosition()).videoAd;
                View drawView = videoAd.getDrawView();
                // The ad's draw view is moved into this holder's container each time, so a
                // recycled holder shows the right ad.
                adHolder2.adContainer.removeAllViews();
                adHolder2.adContainer.addView(drawView);
                videoAd.render();

                // Reward flows depend on two config flags. In the first flag, "A" and "D" do
                // nothing more, "B" runs the progress timer, and "C" runs loadDrawAd. Any other
                // value hands off to the second flag, where "A", "B" and "C" run loadDrawAd and
                // "D" does nothing.
                if (UserManager.getInstance().isVideoEnabled()) {
                    if (!"A".equalsIgnoreCase(AppConfigManager.getInstance().getSmallVideoRewardFlag())) {
                        if ("B".equalsIgnoreCase(AppConfigManager.getInstance().getSmallVideoRewardFlag())) {
                            //时间控制
                            adHolder2.adLayout.setVisibility(View.GONE);
                            String adInterval = AppConfigManager.getInstance().getSmallVideoRewardInterval();
                            if (StringUtils.isBlank(adInterval)) {
                                return;
                            }
                            Integer interval = Integer.valueOf(adInterval);
                            // The interval is in seconds and is checked against the last stored
                            // reward time. Example: with an interval of "30" and the last reward
                            // 20 s ago, 20000 < 30000, so no timer starts. A non-numeric interval
                            // throws, and the catch ends the call.
                            if (System.currentTimeMillis() - SharedPrefs.getLong2("file_ad_video", "key_ad_video", 0) < interval * 1000) {
                                return;
                            }
                            adPosition = viewHolder.getAdapterPosition();
                            UnionDrawVideoAd drawVideoAd = videoAds.get(adPosition).videoAd;
                            // The ad duration is given in seconds and is scaled to milliseconds
                            // for both the progress bar and adDuration.
                            double duration = drawVideoAd.getVideoDuration() * 1000;
                            adHolder2.progressBar.setMax((int) duration);
                            adDuration = (long) duration;
                            adHolder2.adLayout.setVisibility(View.VISIBLE);
                            // An existing timer is restarted instead of being replaced. A fresh
                            // one is built only after cancelAdTimer has cleared it.
                            if (adTimer == null) {
                                adTimer = new AdProgressTimer(this, adDuration, 10L, adHolder2, drawVideoAd);
                            }
                            adTimer.start();

                        } else if ("C".equalsIgnoreCase(AppConfigManager.getInstance().getSmallVideoRewardFlag())) {
                            loadDrawAd(viewHolder, adHolder2);
                        } else if ("D".equalsIgnoreCase(AppConfigManager.getInstance().getSmallVideoRewardFlag())) {
                        } else {
                            if ("A".equalsIgnoreCase(AppConfigManager.getInstance().getAdVideoRewardFlag())) {
                                loadDrawAd(viewHolder, adHolder2);
                            } else if ("B".equalsIgnoreCase(AppConfigManager.getInstance().getAdVideoRewardFlag())) {
                                loadDrawAd(viewHolder, adHolder2);
                            } else if ("C".equalsIgnoreCase(AppConfigManager.getInstance().getAdVideoRewardFlag())) {
                                loadDrawAd(viewHolder, adHolder2);
                            } else if ("D".equalsIgnoreCase(AppConfigManager.getInstance().getAdVideoRewardFlag())) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 显示广告视频倒计时，结束后领取奖励
     */
    private void loadDrawAd(RecyclerView.ViewHolder viewHolder, final SmallVideoAdapter.AdViewHolder2 adHolder2) {
        adHolder2.countdownLayout.setVisibility(View.GONE);
        String adInterval = AppConfigManager.getInstance().getSmallVideoRewardInterval();
        if (StringUtils.isBlank(adInterval)) {
            return;
        }
        Integer interval = Integer.valueOf(adInterval);
        if (System.currentTimeMillis() - SharedPrefs.getLong2("file_ad_video", "key_ad_video", 0) < interval * 1000) {
            return;
        }
        adPosition = viewHolder.getAdapterPosition();
        final UnionDrawVideoAd drawVideoAd = videoAds.get(adPosition).videoAd;
        // A fractional duration is truncated: 15.7 becomes 15.
        final int duration = (int) drawVideoAd.getVideoDuration(); //视频时长
        adHolder2.countdownText.setText(String.valueOf(duration));
        adHolder2.countdownLayout.setVisibility(View.VISIBLE);
        if (adTimer == null) {
            // The total time is Integer.MAX_VALUE ms, so the base timer never ends by itself. The
            // end comes from onTick calling onFinish once the tick count passes the duration.
            adTimer = new AdCountDownTimer(2147483647, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    adElapsedSeconds++;
                    adHolder2.countdownText.setText(String.valueOf(duration - adElapsedSeconds));
                    // With a duration of 15, the shown number goes 14, 13 and on down. onFinish
                    // runs on the 16th tick, the first where adElapsedSeconds (16) is greater than
                    // 15.
                    if (adElapsedSeconds > duration) {
                        onFinish();
                    }
                }

                @Override
                public void onFinish() {
                    lastAdShowTime = System.currentTimeMillis();
                    // The time is stored under the same preference key that the interval checks
                    // read, which starts the wait before the next reward.
                    SharedPrefs.putLong("file_ad_video", "key_ad_video", lastAdShowTime);
                    adHolder2.countdownLayout.setVisibility(View.GONE);
                    // Cancels and nulls the timer before the reward call, and resets the tick
                    // counter for the next ad.
                    cancelAdTimer();
                    VideoRewardManager.getInstance().claimFlashReward(drawVideoAd.getId(), "small_video_adv");
                }
            };
        }
        adTimer.start();
    }

    /**
     * Adds nothing to Handler. onDestroyView clears its queue.
     */
    class MessageHandler extends Handler {
        private MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Safe to call at any time: with no timer it does nothing. It also resets the elapsed count
     * used by loadDrawAd.
     */
    final void cancelAdTimer() {
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
            adElapsedSeconds = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adTimer != null) {
            // Resumes an ad timer that onPause paused, so the countdown continues where it
            // stopped.
            adTimer.resume();
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().registerReceiver(networkReceiver, intentFilter);
            VideoConfig.goOnPlayOnResume();
            if (playHelper == null) {
                // The play helper is built lazily because recyclerView and adapter only exist
                // after onCreateView.
                playHelper = new ScrollPlayHelper(recyclerView, adapter);
            }
            playHelper.start();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When VideoConfig.backPress() is true, the receiver is unregistered and the timer and
        // play helper are left alone. The try stops a second unregister from throwing.
        if (VideoConfig.backPress()) {
            try {
                getContext().unregisterReceiver(networkReceiver);
            } catch (Exception e) {
            }
            return;
        }
        // Paused rather than cancelled, so a reward countdown can go on after returning.
        if (adTimer != null) { //当前有广告在播放时，跳出小视频界面
            adTimer.pause();
        }
        try {
            VideoConfig.goOnPlayOnPause();
            if (playHelper != null) {
                playHelper.stop();
                // Stopped and released here; onResume starts it again.
                playHelper.release();
            }
            if (networkReceiver != null) {
                getContext().unregisterReceiver(networkReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reacts to connectivity changes. It refreshes the error layout and plays or prompts for the
     * snapped video on a new type. It stops all playback when the connection is lost.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                    // The snapped holder is looked up before the network check, because both
                    // branches may act on it.
                    View view = snapHelper.findSnapView(layoutManager);
                    final RecyclerView.ViewHolder viewHolder = view != null ? recyclerView.getChildViewHolder(view) : null;
                    if (netInfo != null && netInfo.isAvailable()) {
                        //网络连接
                        int netType = netInfo.getType();
                        String typeName = netInfo.getTypeName();
                        updateNetworkView();
                        // Does nothing more when the type has not changed. lastNetworkType is not
                        // updated on disconnect, so reconnecting on the same type only restores
                        // the layout.
                        if (lastNetworkType == netInfo.getType())
                            return;
                        lastNetworkType = netInfo.getType();
                        ReadTimeManager.reportEntry("small_video");
                        switch (netType) {
                            // Wi-Fi resumes the snapped video without a prompt.
                            case ConnectivityManager.TYPE_WIFI:
                                if (viewHolder != null && viewHolder instanceof SmallVideoAdapter.VideoViewHolder) {
                                    if (((SmallVideoAdapter.VideoViewHolder) viewHolder).player != null) {
                                        ((SmallVideoAdapter.VideoViewHolder) viewHolder).player.startVideo();
                                    }
                                }
                                break;
                            // Mobile data shows the Wi-Fi prompt on the snapped video only if the
                            // prompt has not been shown before.
                            case ConnectivityManager.TYPE_MOBILE:
                                //提示
                                if (viewHolder != null && viewHolder instanceof SmallVideoAdapter.VideoViewHolder) {
                                    if (((SmallVideoAdapter.VideoViewHolder) viewHolder).player != null && !NetworkUtils.isWifi(getContext()) && !VideoConfig.WIFI_TIP_DIALOG_SHOWED)
                                        ((SmallVideoAdapter.VideoViewHolder) viewHolder).player.showWifiDialog();
                                }
                                break;
                        }
                    } else {
                        // Losing the network stops every player, pauses reading-time counting and
                        // shows the error layout.
                        VideoConfig.releaseAllVideos();
                        ReadTimeManager.onActivityPaused();
                        updateNetworkView();
                    }
                }

            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Like onPause, a back press skips the cleanup below.
        if (VideoConfig.backPress()) {
            return;
        }
        VideoConfig.releaseAllVideos();
        ToastUtils.cancelToast();
        if (handler != null) {
            // Drops all pending messages and callbacks so none run after the view is gone.
            handler.removeCallbacksAndMessages(null);
        }
        if (currentSnapView != null) {
            // Cleared so that handlePlay on a new view does not compare against a view that has
            // been destroyed.
            currentSnapView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the reading timer when the fragment itself is destroyed, not just its view.
        ReadTimeManager.stopReadTimer(true);
    }

    @Override
    public void putExtraInfo(boolean b, HashMap<String, String> map) {
        if (map != null) {
            // Both puts use the key "local_click_from", so the map ends up holding clickFrom.
            map.put("local_click_from", "little_video,"+getPageId());
            map.put("local_click_from", clickFrom);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // Any ad countdown ends on every visibility change. Becoming visible plays the snapped
        // item, and hiding stops playback.
        cancelAdTimer();
        if (isVisible) {
            handlePlay();
        } else {
            // Clearing this makes sure handlePlay does not return early on the same view when the
            // fragment becomes visible again.
            currentSnapView = null;
            VideoConfig.releaseAllVideos();
        }
    }

    /**
     * 余额足够时提交赞赏请求
     */
    void admireVideo(int position, SmallVideoEntity entity) {
        if (UserManager.getInstance().getBalance() < entity.getAdmire_cost()) {
            ToastUtils.showToast(AppBoxApplication.getInstance(), "余额不足！", Toast.LENGTH_SHORT);
        } else {
            HashMap<String, Integer> map = new HashMap<>();
            map.put("admire_cost_id", entity.getAdmire_cost_id());
            // The entity id is a string and is parsed to an int for this request.
            map.put("video_id", Integer.parseInt(entity.get_id()));
            ApiClient.getInstance().api.admireVideo(map).enqueue(new AdmireCallback(this, position, entity));
        }
    }

    @Override
    public String getPageId() {
        return "p_feed_smallvideo";
    }

    /**
     * Drives playback and paging from scroll state.
     */
    static class PlayScrollListener extends RecyclerView.OnScrollListener {
       final  SmallVideoFragment fragment;

        PlayScrollListener(SmallVideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                // When the list settles, the snapped item plays, then more items are fetched once the
                // last visible item is within 5 of the end. With 20 items, index 15 or higher
                // triggers. loadingMore is set before the call and cleared by setRefreshingState,
                // or right after it when the call started no request.
                case RecyclerView.SCROLL_STATE_IDLE:
                    fragment.handlePlay();
                    int lastVisibleItem = fragment.layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = fragment.layoutManager.getItemCount();
                    boolean isLoadMore = lastVisibleItem >= totalItemCount - 5;
                    if (isLoadMore && !fragment.loadingMore) {
                        fragment.loadingMore = true;
                        fragment.loadVideoList(true);
                        fragment.loadingMore = fragment.loading;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }
    }

    /**
     * Both callbacks are empty; attaching a view triggers nothing.
     */
    static class ChildAttachListener implements RecyclerView.OnChildAttachStateChangeListener {
        final SmallVideoFragment fragment;

        ChildAttachListener(SmallVideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    }

    static class LoadingTouchListener implements View.OnTouchListener {
        final SmallVideoFragment fragment;

        LoadingTouchListener(SmallVideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning true consumes the touch, so the list cannot be scrolled while a request is
            // running.
            if (fragment.loading) {
                return true;
            }
            return false;
        }
    }

    /**
     * Pull-to-refresh asks for a full reload. needRefresh tells handleDataList to let the adapter
     * know it is a refresh.
     */
    static class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final SmallVideoFragment fragment;

        RefreshListener(SmallVideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
            fragment.needRefresh = true;
            fragment.loadVideoList(false);
        }
    }

    static class AdapterFinishListener implements SmallVideoAdapter.FinishListener {
        final SmallVideoFragment fragment;

        AdapterFinishListener(SmallVideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onFinish() {
            // Closes the host activity when the adapter reports it is finished.
            this.fragment.getActivity().finish();
        }
    }

    /**
     * Applies a like or unlike locally once the server returns code 0. positions come from the row
     * that was tapped.
     */
    static class LikeCallback extends ResponseCallback {

    final int position;
    final int adapterPosition;
        final   SmallVideoEntity entity;
        final ItemClickListener parent;

        LikeCallback(ItemClickListener parent, SmallVideoEntity entity, int position, int adapterPosition) {
            this.parent = parent;
            this.entity = entity;
            this.position = position;
            this.adapterPosition = adapterPosition;
        }

        @Override
        public void OnSucceed(String result) {
            try {
                JSONObject object = new JSONObject(result);
                int code = object.optInt("code");
                if (code == 0) {
                    int like_count = this.entity.getLike_count();
                    // Uses the state before the toggle. Example: count 10 with is_like false
                    // becomes 11 with is_like true, and an unlike then takes it back to 10.
                    if (this.entity.isIs_like()) {
                        like_count--;
                        ToastUtils.showToast(AppBoxApplication.getAppContext(), "取消成功", Toast.LENGTH_SHORT);
                    } else {
                        like_count++;
                        ToastUtils.showToast(AppBoxApplication.getAppContext(), "点赞成功", Toast.LENGTH_SHORT);
                    }
                    this.entity.setLike_count(like_count);
                    this.entity.setIs_like(!this.entity.isIs_like());
                } else {
                    ToastUtils.showToast(AppBoxApplication.getAppContext(), "请重试", Toast.LENGTH_SHORT);
                }
                // The report and the row refresh run for any code, including a rejected request.
                VideoDataReporter.reportLike(this.position, this.entity);
                this.parent.fragment.adapter.refreshVideoItems();
                // Payload 1 asks for a partial rebind of that row instead of a full one.
                this.parent.fragment.recyclerView.getAdapter().notifyItemChanged(this.adapterPosition, 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * A failed request changes nothing and shows nothing.
         */
        @Override
        public void OnFailed(int i, String s) {

        }
    }

    /**
     * Takes the like and admire taps of a row. A like goes to the server first; the row changes
     * only after it answers.
     */
    static class ItemClickListener implements SmallVideoAdapter.ItemListener {
        final SmallVideoFragment fragment;

        ItemClickListener(SmallVideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLikeClick(SmallVideoEntity entity, int position, int adapterPosition) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("video_id", entity.get_id());
                // Sends the state wanted after the tap: 1 to like when not yet liked, 0 to unlike.
                obj.put("is_like", entity.isIs_like() ? 0 : 1);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), obj.toString());
                ApiClient.getInstance().api.likeSmallVideo(requestBody)
                        .enqueue(new LikeCallback(this, entity, position, adapterPosition));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdmireClick(SmallVideoEntity entity, int position) {
            // position is passed through so AdmireCallback holds the row.
            fragment.admireVideo(position, entity);
        }
    }

    /**
     * Result of an admire request: the server's message is shown either way.
     */
    static class AdmireCallback extends ResponseCallback {
        final SmallVideoFragment fragment;
        final int position;
        final SmallVideoEntity entity;

        AdmireCallback(SmallVideoFragment fragment, int position, SmallVideoEntity entity) {
            this.fragment = fragment;
            this.position = position;
            this.entity = entity;
        }

        @Override
        public void OnSucceed(String result) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.optInt("code") == 0) {
                    ToastUtils.showToast(AppBoxApplication.getAppContext(), "赞赏成功", Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showToast(AppBoxApplication.getAppContext(), object.optString("msg"), Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void OnFailed(int code, String msg) {
            // A transport failure shows a generic retry toast, not a server message.
            ToastUtils.showToast(AppBoxApplication.getAppContext(), "请重试", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Mode "B": the progress bar fills over the ad's length; at the end the time is stored and the
     * reward claimed, as in loadDrawAd.
     */
    static class AdProgressTimer extends AdCountDownTimer {
        final SmallVideoFragment fragment;
        final SmallVideoAdapter.AdViewHolder2 adHolder2;
        final UnionDrawVideoAd drawVideoAd;

        AdProgressTimer(SmallVideoFragment fragment, long millisInFuture, long countDownInterval,
                        SmallVideoAdapter.AdViewHolder2 adHolder2, UnionDrawVideoAd drawVideoAd) {
            super(millisInFuture, countDownInterval);
            this.fragment = fragment;
            this.adHolder2 = adHolder2;
            this.drawVideoAd = drawVideoAd;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Progress is the time elapsed. Example: adDuration 15000 and 12000 ms left give
            // progress 3000 of 15000.
            adHolder2.progressBar.setProgress((int) (fragment.adDuration - millisUntilFinished));
        }

        @Override
        public void onFinish() {
            fragment.lastAdShowTime = System.currentTimeMillis();
            SharedPrefs.putLong("file_ad_video", "key_ad_video", fragment.lastAdShowTime);
            adHolder2.adLayout.setVisibility(View.GONE);
            // Cancelling also nulls the field, so the next ad builds a new timer.
            fragment.cancelAdTimer();
            VideoRewardManager.getInstance().claimFlashReward(drawVideoAd.getId(), "small_video_adv");
        }
    }

    /**
     * Puts the loaded draw-video ads into the page just shown, one after each full slot of its
     * videos.
     */
    static class DrawVideoAdListener implements UnionDrawVideoAd.UnionDrawVideoAdListener {
        final SmallVideoFragment fragment;

        DrawVideoAdListener(SmallVideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onError(int code, String message) {
            // A failed ad load only clears the loading state; the page stays without ads.
            fragment.setRefreshingState(false);
        }

        @Override
        public void onLoad(List<UnionDrawVideoAd> videoAds) {
            // Runs before the null check, so loading is cleared even when no ads come back.
            fragment.setRefreshingState(false);
            if (videoAds == null) {
                return;
            }
            int slot = AdController.getSlotPriorityFallback(fragment.columnCount);
            // Starts a slot past the first item of the latest page. Each insert moves on by slot +
            // 1 to skip the ad just added. Example: size 30, page 10, slot 4. Ads go in at 24 and
            // 29 (size 32), then 34 > 32 stops the loop.
            int insertPosition = fragment.videoAds.size() - fragment.newVideos.size() + slot;
            for (UnionDrawVideoAd videoAd : videoAds) {
                if (insertPosition > fragment.videoAds.size()) {
                    break;
                }
                fragment.videoAds.add(insertPosition, new VideoAdEntity(null, VideoAdEntity.SHORT_VIDEO_AD_TYPE, videoAd));
                insertPosition += slot + 1;
            }
            // Notifies the wrapper so the footer stays last after the inserts.
            fragment.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Footer actions all go through loadVideoList(true). Its loading flag drops a request made
     * while another is still running.
     */
    static class LoadMoreListener implements LoadMoreAdapter.LoadMoreListener {
        final SmallVideoFragment fragment;

        LoadMoreListener(SmallVideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLoadMore() {
            fragment.loadVideoList(true);
        }

        @Override
        public void onRetry() {
            // A retry after a failed page asks for the same continuation as a normal load-more.
            fragment.loadVideoList(true);
        }
    }
}
