/*
 * Shows a paged, vertically scrolling feed of the user's collected or liked items, chosen by the
 * feed_type argument, and measures how long the user actively browses it. newInstance stores the
 * type, onCreate reads it back, and getPageId, getNoDataView, onCreateAdapter and FeedDataLoader
 * each branch on it. On the first resume a runnable retries loading once a second while the list
 * stays empty. A CountDownTimer ticking every second adds to effectiveDuration and rewardDuration
 * while lastActiveTime is recent. Scrolling to idle, large page loads and timer start refresh
 * lastActiveTime, while losing visibility or pausing stops the timer.
 */
package IxdaLor;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.presenters.FeedHelper;
import c.l.a.views.customviews.CustomLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import retrofit2.Call;

public class RecommendFeedFragment extends BaseListFragment {

    private boolean firstResume = true;
    private FeedDataLoader dataLoader;
    private String feedType;

    private CountDownTimer rewardTimer;
    /**
     * Number of loads done by autoRefreshRunnable. It is never reset, so the retry budget is spent
     * once per fragment instance.
     */
    private int autoRefreshCount = 0;
    private boolean  autoRefreshing= false;//是否正在自动刷新
    /**
     * Polls once a second after the first resume. While the loader exists and has no data, it
     * calls loadData and reposts itself. Loads happen at counts 0 through 5, so there are at most
     * six attempts before it stops. It also stops as soon as data is present, and an exception
     * thrown before the repost ends the chain.
     */
    final Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (autoRefreshCount > 5) {//如果一直加载不了，最多加载6次
                    autoRefreshing = false;
                    return;
                }
                if (dataLoader != null && (dataLoader.getData() == null || dataLoader.getData().size() == 0)) {
                    dataLoader.loadData(null);
                    handler.postDelayed(this, 1000);
                    autoRefreshing = true;
                    autoRefreshCount++;
                } else {
                    autoRefreshing = false;
                }
            } catch (Exception e) {}
        }
    };

    /**
     * The type travels in the arguments Bundle so it survives fragment recreation; onCreate reads
     * it back into feedType.
     */
    public static RecommendFeedFragment newInstance(String type) {

        Bundle args = new Bundle();
        args.putString("feed_type", type);

        RecommendFeedFragment fragment = new RecommendFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //app浮标显示
        setFloatWindowShow(true);
        // Without arguments feedType stays null. getNoDataView, onCreateAdapter and the loader's
        // request all treat null as the like feed, while getPageId falls back to p_feed_collect.
        if (getArguments() != null) {
            feedType = getArguments().getString("feed_type");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The timer follows visibility: becoming visible starts it, and being hidden cancels and
        // drops it.
        if (isVisibleToUser) {
            startRewardTimer();
        } else {
            stopRewardTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startRewardTimer();
        // The auto-refresh chain is posted only on the first resume; later resumes just restart
        // the timer.
        if (firstResume) {
            handler.postDelayed(autoRefreshRunnable, 1000);
        }
        firstResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRewardTimer();
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView) {
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200);
        itemAnimator.setRemoveDuration(200);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scrolling that comes to rest counts as activity for the reward timer. Any other
                // scroll state reports page activity through RedPacketState instead.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    lastActiveTime = System.currentTimeMillis();
                } else {
                    RedPacketState.setPageActivities(true);
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public String getPageId() {
        // "collect" maps to p_feed_collect and "like" maps to p_feed_like. Any other value,
        // including null, also gives p_feed_collect.
        if ("collect".equals(feedType)) {
            return "p_feed_collect";
        } else if ("like".equals(feedType)) {
            return "p_feed_like";
        }
        return "p_feed_collect";
    }

    @Override
    public View getNoDataView() {
        View viewNoData = LayoutInflater.from(getActivity()).inflate(R.layout.feed_recomment_no_data_layout, null);
        TextView tvHint = (TextView) viewNoData.findViewById(R.id.tv_hint);
        if (Objects.equals(feedType, "collect")) {
            tvHint.setText("您还没有收藏的内容，请先进行收藏哦");
        } else {
            tvHint.setText("您还没有点赞的内容，请先进行点赞哦");
        }
        return viewNoData;
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        // The local variable shadows the field. Only an exact "collect" keeps the collect adapter;
        // every other type, including null, gets "like".
        String feedType = "";
        if (Objects.equals(this.feedType, "collect")) {
            feedType = "collect";
        } else {
            feedType = "like";
        }
        return new FeedAdapter(getActivity(), dataLoader, feedType);
    }

    @Override
    public boolean supportLoadMore() {
        return true;
    }

    @Override
    public BaseView getBottomLoadingView() {
        return null;
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        // Kept in dataLoader, which the adapter and the auto-refresh runnable both read. The two
        // flags are passed straight to PagedListLoader.
        dataLoader = new FeedDataLoader(false, true);
        return dataLoader;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.feed_recommend_fragment;
    }

    /**
     * Milliseconds of active browsing counted by RewardTimer. rewardDuration grows by the same
     * steps, but only while rewardEnabled is true.
     */
    private long effectiveDuration = 0;
    private long rewardDuration = 0;
    private boolean rewardEnabled = true;//是否支持给予奖励
    /**
     * Time of the last user or load activity, compared against AppConfig2.effectiveTimeLimit on
     * every tick.
     */
    private long lastActiveTime = 0;

    /**
     * Refreshes lastActiveTime on every call, but creates and starts a timer only when none is
     * running. Repeated calls from onResume and setUserVisibleHint therefore never stack timers.
     */
    private void startRewardTimer() {
        lastActiveTime = System.currentTimeMillis();
        if (rewardTimer == null) {
            // A total of Integer.MAX_VALUE ms (about 24.8 days) with a 1000 ms interval makes the
            // timer tick once a second until it is cancelled. The weak reference lets the fragment
            // be collected while the timer still runs.
            rewardTimer = new RewardTimer(new WeakReference<RecommendFeedFragment>(this), Integer.MAX_VALUE, 1000);
            rewardTimer.start();
        }
    }

    private void stopRewardTimer() {
        if (rewardTimer != null) {
            rewardTimer.cancel();
            // Nulling the field lets the next startRewardTimer create a fresh timer, since the
            // cancelled one is never restarted here.
            rewardTimer = null;
        }
    }

    static class RewardTimer extends CountDownTimer {
        private WeakReference<RecommendFeedFragment> ownerRef;

        /**
         * @param millisInFuture    总的计时时间
         * @param countDownInterval 回调的时间
         */
        public RewardTimer(WeakReference<RecommendFeedFragment> weakReference, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.ownerRef = weakReference;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Once the fragment has been collected, ticks do nothing.
            RecommendFeedFragment owner = ownerRef.get();
            if (owner != null) {//判断是否在有效浏览内
                // Each tick adds 1000 ms, matching the tick interval, but only if the last
                // activity is within AppConfig2.effectiveTimeLimit.
                if (System.currentTimeMillis() - owner.lastActiveTime < AppConfig2.effectiveTimeLimit) {
                    owner.effectiveDuration += 1000;
                    if (owner.rewardEnabled) {
                        owner.rewardDuration += 1000;
                    }
                }
            }
        }

        @Override
        public void onFinish() {
        }
    }

    class FeedDataLoader extends PagedListLoader<FeedAdItem> {
        /**
         * Item waiting to be inserted into the next parsed page; it is inserted once and then
         * cleared.
         */
        private FeedAdItem pendingItem;

        public FeedDataLoader(boolean cacheEnabled, boolean loadImmediately) {
            super(cacheEnabled, loadImmediately);
        }

        @Override
        public List<FeedAdItem> parseData(JSONObject object) {
            try {
                getDataCount();
                if (object != null && object.optInt("code") == 1) {
                    JSONArray jsonArray = object.optJSONArray("data");
                    ArrayList<FeedHelper.FeedItem> serverItemList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject o = jsonArray.getJSONObject(i);
                        serverItemList.add(new FeedHelper.FeedItem(o.toString(), 2));
                    }

                    //统计app中所有的软件包名字
                    HashMap<String, Integer> map = new HashMap<>();
                    // Counts entries per key. The key is the applet id prefixed with minapp$ when
                    // applet_id is set, otherwise the package name. An item with children counts
                    // each child instead of itself; for example, two children with package x and
                    // one item with applet id y give {x=2, minapp$y=1}.
                    for (int j = 0; j < serverItemList.size(); j++) {
                        FeedHelper.FeedItem feedItem = serverItemList.get(j);
                        if (feedItem.items != null && feedItem.items.size() > 0) {
                            for (int k = 0; k < feedItem.items.size(); k++) {
                                String key;
                                if (!TextUtils.isEmpty(feedItem.items.get(k).applet_id)) {
                                    key = "minapp$" + feedItem.items.get(k).applet_id;
                                } else {
                                    key = feedItem.items.get(k).package_name;
                                }
                                if (!map.containsKey(key)) {
                                    map.put(key, 0);
                                }
                                map.put(key, map.get(key) + 1);
                            }
                        } else {
                            String key;
                            if (!TextUtils.isEmpty(feedItem.applet_id)) {
                                key = "minapp$" + feedItem.applet_id;
                            } else {
                                key = feedItem.package_name;
                            }
                            if (!map.containsKey(key)) {
                                map.put(key, 0);
                            }
                            map.put(key, map.get(key) + 1);
                        }
                    }
                    //判断是否有网络
                    if (!NetworkUtils.isNetworkConnected(AppBoxApplication.getHostContext()) && serverItemList.size() == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(AppBoxApplication.getAppContext(), getString(R.string.no_errow_network), Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    List<FeedAdItem> data = new ArrayList<>();
                    // An empty server list gives an empty, non-null list, which stays distinct
                    // from the null returned on failure.
                    if (serverItemList.size() == 0) {
                        return data;
                    }
                    FeedListBuilder.build(data, serverItemList);


                    //待插入新列表的feedItem
                    if (pendingItem != null) {
                        // Math.random() is below 1, so position falls between 0 and data.size() -
                        // 2; with 10 items, a draw of 0.5 gives (int) 4.5 = 4. A result of 0
                        // becomes 2, so the pending item never lands first.
                        int position = (int) (Math.random() * (data.size() - 1));
                        if (position == 0) {
                            position = 2;
                        }
                        data.add(position, pendingItem);
                        pendingItem = null;
                    }
                    return data;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public Call<ResponseBody> getResponseBodyCall(int page, int pageSize) {
            if ("collect".equals(feedType)) {
                return ApiClient.getInstance().api.getCollectFeeds(page);
            } else {
                return ApiClient.getInstance().api.getLikeFeeds(page);
            }
        }

        @Override
        public void onFailureData(int resultCode, String errorMessage) {

        }

        @Override
        public void refreshUI(int page, int start, int count) {
            // The whole adapter is refreshed whatever the page, start and count.
            mAdapter.notifyDataSetChanged();

            // A load of more than 15 items counts as activity, so a fresh page keeps the reward
            // timer counting.
            if (count > 15){
                lastActiveTime = System.currentTimeMillis();
            }
        }
    }
}
