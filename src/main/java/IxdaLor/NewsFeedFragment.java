/*
 * Runs the home feed list, with a collapsible title bar, a rotating search hint, a reward badge
 * and reading-time tracking. Rows come from the inner FeedDataLoader: fetchList may first wait up
 * to two seconds for a reward-info request, then builds feed rows and adds tip, reward and header
 * rows, and refreshUI redraws the adapter. Visibility changes through setUserVisibleHint, onResume
 * and onPause start and stop exposure tracking, the read-time float window, the hint handler and a
 * once-per-second effective timer. Local broadcasts for reward claims and feed deletion call the
 * server and edit the list in place. Counters such as rewardDuration are shared between the timer,
 * the loader and the callbacks.
 */
package IxdaLor;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.presenters.FeedHelper;
import c.l.a.receivers.NetStateBroadcastReceiver;
import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.SearchListActivity;
import c.l.a.views.customviews.CustomLinearLayoutManager;
import c.l.a.views.x5webkit.X5WebViewActivity;

import IxdaLor.HotSearchManager.HotSearchCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import retrofit2.Call;

// 贴子流首页

public class NewsFeedFragment extends BaseListFragment implements FeedNavigationManager.ConfigCallback,
        RewardManager.RewardRefreshListener , ReadStateManager.ReadStateListener, BooleanCallback, NetStateBroadcastReceiver.NetworkChangeListener {
    // 当前fragment是否处于前台 标志位
    public static boolean userVisible = false;
    public static String refreshSource = "";
    public static String sortKey = "";
    /**
     * Adapter position of the last tapped feed row, or -1 for none; onResume rebinds that row once
     * and resets the value to -1.
     */
    public static int lastClickedPosition = -1;
    /**
     * When true at the moment the page becomes visible, a pop message for "feed_flow" is shown;
     * onResume and the hide branch of setUserVisibleHint both clear it.
     */
    public boolean pendingPopMessage = false;
    private long viewCreatedTime;
    LinearLayout searchLayout;
    /**
     * Null until onCreateDataLoader runs; shared with the adapter, the broadcast receiver and
     * FeedDeleteCallback, which is why most callers check it first.
     */
    FeedDataLoader dataLoader;
    /**
     * Built on the first onResume from the list and adapter present then; registered while
     * visible, and unregistered after reporting visible exposure when hidden or paused.
     */
    private ExposureTracker exposureTracker;
    /**
     * Created in onCreate and weakly bound to this fragment; its what-1 messages drive the search
     * hint rotation.
     */
    private FeedHintHandler hintHandler;
    private FeedActionReceiver actionReceiver;
    /**
     * The reward-info call started from onResume; fetchList cancels it if it has already been
     * executed before sending its own.
     */
    private Call<ResponseBody> apiCall;
    private View topView;
    private View titleBar;
    protected TextView searchHint;
    private ImageView logoView;
    private TextView rewardText;
    /**
     * The view-type-5 tip row appended by the last state-2 load, kept so the next such load can
     * remove it from the shown data.
     */
    private FeedAdItem emptyTipItem;

    /**
     * Taken from the "from_list" argument; "1" hides the whole top view, and the value is added to
     * page statistics in putExtraInfo.
     */
    private String fromList = "0";


    /**
     * Loaded from shared prefs in onCreate, defaulting to true when the key is absent.
     */
    private boolean showRewardTips=false;


    /**
     * Registered with AppConfig2 in addTopView and removed in onDestroy. A true value outside feed
     * mode "0" switches the bar to the search logo and search box and starts the hint rotation,
     * loading hot searches first when none are cached; a failed load leaves the hint as it is.
     */
    final BooleanCallback searchConfigCallback=new BooleanCallback() {
        @Override
        public void call(boolean b) {
            if(b && !AppConfig2.feedMode.equals("0")) {
                logoView.setImageResource(R.drawable.search_logo);
                searchLayout.setVisibility(View.VISIBLE);
                //搜索推荐语
                if(!HotSearchManager.getInstance().isEmpty()) {
                    startHintRotation();
                } else {
                    HotSearchManager.getInstance().loadHotSearch(new HotSearchCallback() {
                        @Override
                        public void onSuccess() {
                            startHintRotation();
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
            }
        }
    };


    /**
     * Rotates the search box hint through hot-search keywords. Each what-1 message shows the
     * keyword at arg1 and queues the next message 3 seconds later. The fragment is held weakly, so
     * queued messages do not keep a destroyed fragment alive, and a cleared reference ends the
     * chain.
     */
    static class FeedHintHandler extends Handler {
        private WeakReference<NewsFeedFragment> fragmentRef;

        private FeedHintHandler(NewsFeedFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    if(fragmentRef.get()==null){
                        return;
                    }
                    // The rotation only continues when more than 8 results exist, so every index
                    // used below, at most 8, is in range; with 8 or fewer results the chain stops
                    // after one message.
                    if(HotSearchManager.getInstance().getResults().size() > 8){
                        int position = msg.arg1;
                        String hint = HotSearchManager.getInstance().getResults().get(position).getKeyword();
                        NewsFeedFragment fragment = fragmentRef.get();
                        if(fragment.searchHint != null && StringUtils.isNotBlank(hint)) {
                            fragment.searchHint.setHint(hint);
                            Message newMsg = new Message();
                            // Steps by two and wraps: 0, 2, 4, 6, 8, then 10 exceeds 8 and becomes
                            // 0, so five keywords cycle.
                            int index = position + 2;
                            if(index > 8){
                                index = 0;
                            }
                            newMsg.arg1 = index;
                            newMsg.what = 1;
                            // The next message is queued only after a non-blank hint was set, so a
                            // blank keyword or a missing hint view ends the rotation.
                            this.sendMessageDelayed(newMsg, 3000);
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Shows a random keyword at index 0, 2, 4 or 6 (capped at the last result) at once, then starts
     * the 3-second rotation from index 0.
     */
    private void startHintRotation() {
        if (hintHandler != null) {
            if(HotSearchManager.getInstance().isEmpty()){
                return;
            }
            // Example: Math.random() of 0.6 gives (int) 2.4 = 2, times 2 is 4; with only 3 results
            // the min caps it at index 2.
            int index = Math.min(2 * ((int)(Math.random() * 4)), HotSearchManager.getInstance().getResults().size() - 1);
            String hint = HotSearchManager.getInstance().getResults().get(index).getKeyword();
            if(searchHint != null && StringUtils.isNotBlank(hint)) {
                searchHint.setHint(hint);
            }
            Message msg = new Message();
            msg.arg1 = 0;
            msg.what = 1;
            // Clearing queued messages first keeps a single rotation chain even when this is
            // called several times; the chain restarts from index 0 after 3 seconds.
            hintHandler.removeCallbacksAndMessages(null);
            hintHandler.sendMessageDelayed(msg, 3000);
        }
    }

    /**
     * Drops every queued message on the hint handler, which ends the rotation; startHintRotation
     * or onResume starts it again.
     */
    private void stopHintRotation() {
        if (hintHandler != null) {
            hintHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Registers this fragment with the config, network, navigation and reward listeners; onDestroy
     * removes each of the four, so the two methods must stay paired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFloatWindowShow(true);
        AppConfigManager.addListener(this);
        NetStateBroadcastReceiver.addListener(this);
        FeedNavigationManager.setCallback(this);
        RewardManager.addListener(this);
        showRewardTips = SharedPrefs.getBoolean2("file_user_data", "key_auto_show_reward_tips",true);

        // Must exist before addTopView or onResume try to rotate hints; both startHintRotation and
        // onResume skip the rotation while it is null.
        hintHandler = new FeedHintHandler(this);
    }

    /**
     * Registers the receiver for reward-claim and delete broadcasts before the base class builds
     * the view; onDestroyView unregisters it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bd = getArguments();
        // Requires arguments to be set on the fragment; getArguments() returning null would throw
        // here.
        fromList = bd.getString("from_list");
        actionReceiver = new FeedActionReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_feed_new_reward");
        filter.addAction("action_del_feed");
        LocalBroadcastManager.getInstance(AppBoxApplication.getHostContext()).registerReceiver(actionReceiver, filter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // Mirrors the visibility into the static flag, which onResume and onPause also update.
        userVisible = isVisibleToUser;
        HotSearchManager.getInstance().refresh();
        if (isVisibleToUser) {
            ReadStateManager.getInstance().register(this);
            if(TabConfig.hasKeyFeedFlow()&&mAdapter!=null){
                // Payload 0 asks the adapter for a partial rebind of the header at position 0
                // instead of a full redraw.
                mAdapter.notifyItemChanged(0,0);
            }
            // getView() is null until the view exists, so exposure only starts once it has been
            // created.
            if(getView() != null) {
                startExposure();
            }
            SessionManager.getInstance().onPageShown();
            if (exposureTracker != null) {
                exposureTracker.register();
            }
            if(pendingPopMessage) {
                PopMessageHelper.showPopMessage(getActivity(),"feed_flow");
            }
            // Read time and the effective timer run only while visible; the hide branch stops
            // both.
            startReadTime();
            startEffectiveTimer();
            if(!AppConfig2.feedMode.equals("0")) {
                startHintRotation();
            }
        } else {
            ReadStateManager.getInstance().unregister();
            if(getView() != null) {
                stopExposure();
            }

            if (exposureTracker != null) {
                // Visible exposure is reported before unregistering so rows seen up to now are
                // still counted.
                exposureTracker.reportVisibleExposure();
                exposureTracker.unregister();
            }

            pendingPopMessage = false;
            hideReadTime();
            stopEffectiveTimer();
            stopHintRotation();
        }
    }

    /**
     * Rebinds the first row with a payload so the header shows the new state.
     */
    @Override
    public void refreshTopItem() {
        if(mAdapter != null){
            mAdapter.notifyItemChanged(0,0);
        }
    }

    /**
     * The flag is ignored; the header row is rebound either way.
     */
    @Override
    public void call(boolean enabled) {
        if(mAdapter != null){
            mAdapter.notifyItemChanged(0,0);
        }
    }

    /**
     * Rebinds row 0 with a fresh payload object and, when the first attached child is an
     * AggregationViewHolder, also calls its refresh directly. Child 0 is the first visible view,
     * which is the header only while the list is at the top.
     */
    @Override
    public void onDataChanged(){
        if(mAdapter!=null&&TabConfig.hasKeyFeedFlow()){
            mAdapter.notifyItemChanged(0,new Object());
            if(recyclerView!=null){
                View child = recyclerView.getChildAt(0);
                if(child!=null){
                    RecyclerView.ViewHolder holder=
                            recyclerView.getChildViewHolder(child);
                    if(holder!=null&&holder instanceof AggregationViewHolder){
                        ((AggregationViewHolder) holder).refresh();
                    }
                }
            }
        }
    }

    @Override
    public void readRewardRefreshData(boolean boo) {
        // Only a true flag redraws the reward badge.
        if(boo){
            updateRewardCount();
        }
    }

    /**
     * Marks the page inactive for red-packet purposes 60 seconds from now, replacing any pending
     * reset; handler exceptions are swallowed.
     */
    private void schedulePageActivityReset() {
        try {
            handler.removeCallbacks(pageActivityRunnable);
            handler.postDelayed(pageActivityRunnable, 60 * 1000);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels the pending reset and marks the page inactive at once.
     */
    private void cancelPageActivityReset() {
        try {
            handler.removeCallbacks(pageActivityRunnable);
            RedPacketState.setPageActivities(false);
        } catch (Exception e) {
        }
    }

    /**
     * Sets up a vertical custom layout manager, 200 ms add and remove animations, and a scroll
     * listener that tracks page activity and collapses or expands the title bar.
     */
    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView) {
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200);
        itemAnimator.setRemoveDuration(200);
        recyclerView.setItemAnimator(itemAnimator);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the page is set to turn inactive 60 s later and
                // lastTouchTime is refreshed so the effective timer keeps counting; any other
                // state cancels that and marks the page active.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.postDelayed(pageActivityRunnable, 60 * 1000);
                    lastTouchTime = System.currentTimeMillis();
                } else {
                    handler.removeCallbacks(pageActivityRunnable);
                    RedPacketState.setPageActivities(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                String tip="dx="+dx+"   "+"dy="+dy+"  scrollY="+recyclerView.getY();

                // The collapsing title bar is used only in feed mode "0"; other modes keep the bar
                // fixed.
                if (!AppConfig2.feedMode.equals("0")) {
                    return;
                }

                // topAnimating blocks new animations until animateTitleBar clears it 300 ms later,
                // and scrolledDown records whether the bar is collapsed, so each direction fires
                // once.
                if (!topAnimating) {
                    if (dy > 0) {
                        if (!scrolledDown && !topAnimating) {
                            topAnimating = true;
                            scrolledDown = true;
                            animateTitleBar(false);
                        }
                    } else {
                        // canScrollVertically(-1) is false only at the very top, so the bar
                        // expands again only once the list is scrolled fully back up.
                        boolean canScroll = recyclerView.canScrollVertically(-1);
                        if (!canScroll && scrolledDown && !topAnimating) {
                            topAnimating = true;
                            scrolledDown = false;
                            animateTitleBar(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles the two local broadcasts registered in onCreateView. A reward claim removes rows and
     * reports the claim to the server. A delete with a position and a non-blank infoId is sent to
     * the server, and FeedDeleteCallback removes the row on success.
     */
    class FeedActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A claimed feed reward first removes the tapped reward row, then any other reward
            // rows, then notifies the adapter that the data set changed.
            if (Objects.equals(intent.getAction(), "action_feed_new_reward")) {
                // -1 means the broadcast had no position; then no rows are removed, but the claim
                // is still logged and reported.
                final int position = intent.getIntExtra("position", -1);
                String receiveTimes = intent.getStringExtra("receive_times");
                int reward = intent.getIntExtra("reward", 0);

                if (position != -1 && dataLoader != null) {
                    dataLoader.removeItem(position);

                    // 删除掉之前的奖励item
                    dataLoader.removeRewardItems();

                    if (mAdapter != null) {
                        // A full redraw is used because the two removals can shift many rows.
                        mAdapter.notifyDataSetChanged();
                    }

                }

                // The close event is logged whether or not a row was removed.
                HashMap<String, String> paras = new HashMap<>();
                paras.put("receive_times", receiveTimes);
                paras.put("reward", String.valueOf(reward));
                EventTracker.onEvent("u_close_feed_reward", paras);

                // The reported duration is the time counted by the effective timer plus
                // DurationCounter's total; both are zeroed only after the server answers with code
                // 1.
                long credTotalDuration = rewardDuration + DurationCounter.getTotalDuration();
                String tag = String.valueOf(reward);
                ApiClient.getInstance().api.reportFeedReward(credTotalDuration, tag).enqueue(new ResponseCallback() {
                    @Override
                    public void OnSucceed(String data) {
                        try {
                            JSONObject json = new JSONObject(data);
                            int code = json.optInt("code");
                            if (code == 1) {
                                HashMap<String, String> paras = new HashMap<>();
                                paras.put("receive_times", receiveTimes);
                                paras.put("reward", String.valueOf(reward));
                                EventTracker.onEvent("u_get_feed_reward", paras);
                                String text = "恭喜您获得" + reward + "闪电币";
                                ToastUtils.show(AppBoxApplication.getHostContext(), text, Toast.LENGTH_LONG);

                                // Zeroing both counters and re-enabling reward counting starts the
                                // next reward interval from zero.
                                rewardDuration = 0;
                                DurationCounter.resetDuration();
                                rewardDurationEnabled = true;
                            } else {
                                ToastUtils.show(AppBoxApplication.getHostContext(), "领取失败，请稍后再试", Toast.LENGTH_LONG);
                            }

                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void OnFailed(int code, String msg) {
                        ToastUtils.show(AppBoxApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                    }
                });
            } else if (Objects.equals(intent.getAction(), "action_del_feed")) {
               // Both extras are needed; a missing position or a blank id means no request is
               // sent.
               final int position = intent.getIntExtra("position", -1);
                final String infoId = intent.getStringExtra("infoId");

                if (position != -1 && StringUtils.isBlank(infoId) == false) {
                    ApiClient.getInstance().api.deleteFeed(infoId).enqueue(new FeedDeleteCallback(NewsFeedFragment.this, position));
                }

            }
        }
    }


    /**
     * Unregisters the broadcast receiver, then releases each item's union ad and nulls the
     * reference, so a later pass skips it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (actionReceiver != null) {
                // Any exception here is swallowed so teardown still reaches the ad release below.
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
            }
        }catch (Exception e){

        }

        if (dataLoader != null && dataLoader.getData() != null && dataLoader.getData().size() != 0){
            for (FeedAdItem item : dataLoader.getData()){
                if(item.unionAd != null){
                    item.unionAd.release();
                    item.unionAd = null;
                }
            }
        }
    }

    /**
     * Removes the listeners added in onCreate and the search-config callback added in addTopView,
     * and stops the effective timer so no further ticks run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConfigManager.removeListener(this);
        NetStateBroadcastReceiver.removeListener(this);
        FeedNavigationManager.setCallback(null);
        RewardManager.removeListener(this);
        stopEffectiveTimer();
        AppConfig2.removeListener(searchConfigCallback);



    }



    /**
     * Shows the badge as "x" plus the remaining count when RewardManager reports a reward
     * available, otherwise hides it; does nothing to the view before addTopView has found it.
     */
    private void updateRewardCount(){
        RewardManager.RewardInfo info = RewardManager.rewardInfo;
        if (RewardManager.isRewardAvailable()) {
            if(rewardText != null) {
                rewardText.setVisibility(View.VISIBLE);
                rewardText.setText("x" + info.remainCount);
            }
        } else {
            if(rewardText != null) {
                rewardText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the title bar into the given layout and picks logo and search visibility by feed
     * mode. It wires the bar tap, which refreshes in mode "0" and opens search otherwise, and the
     * reward badge popup. It also starts the hint rotation when search is shown.
     */
    @Override
    public void addTopView(RelativeLayout topLayout) {
        super.addTopView(topLayout);
        shapeAwaysShow = true;
        topView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feed_flow_top_view, null);
        // A from_list of "1" hides the top view; its child views are still found and wired below.
        if("1".equals(fromList)){
            topView.setVisibility(View.GONE);
        }else{
            topView.setVisibility(View.VISIBLE);
        }
        topLayout.addView(topView);

        titleBar = topView.findViewById(R.id.titlebar);
        logoView = (ImageView) topView.findViewById(R.id.logo);
        searchHint = (TextView) topView.findViewById(R.id.top_text);
        searchLayout = (LinearLayout) topView.findViewById(R.id.lay_search);

        if(AppConfig2.feedMode.equals("0")){
            logoView.setImageResource(R.drawable.logo_box);
            searchLayout.setVisibility(View.GONE);

            /*Lite版本使用*/
            if("c.l.b".equals("c.l.a")){
                logoView.setImageResource(R.drawable.logo_box_lite);
            }
        }else{
            logoView.setImageResource(R.drawable.search_logo);
            searchLayout.setVisibility(View.VISIBLE);
        }

        ViewUtils.setBackgroundResourceSafe(titleBar, R.drawable.ripple_bg);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppConfig2.feedMode.equals("0")){
                    refreshFeed(true, "from_title_bar");
                }else {
                    // Taps do nothing until hot searches are loaded; after that the current hint,
                    // or an empty string when no hint is set, becomes the search query.
                    if(!HotSearchManager.getInstance().isEmpty()) {
                        if(TextUtils.isEmpty(searchHint.getHint())){
                            SearchListActivity.startActivity(getContext(),"");

                        }else {
                            SearchListActivity.startActivity(getContext(), searchHint.getHint().toString());

                        }
                    }
                }

            }
        });

        if (AppConfig2.feedMode.equals("0")) {
            // 延迟到布局完成后再读取标题栏和logo的高度
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleBarHeight = getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
                    titleBarHeightSmall = getResources().getDimensionPixelOffset(R.dimen.title_bar_height_small);
                    logoHeight = logoView.getHeight();
                    // The small logo is 60% of the measured one, truncated: a 100 px logo gives
                    // 60, a 75 px logo gives 45.
                    logoHeightSmall = (int) (logoHeight * 0.6f);
                }
            }, 30);
        }

        // Registered here and removed in onDestroy, so a later config change can still switch the
        // bar into search mode.
        AppConfig2.addListener(searchConfigCallback);
        if(!AppConfig2.feedMode.equals("0")) {
            if(!HotSearchManager.getInstance().isEmpty()) {
                startHintRotation();
            } else {
                HotSearchManager.getInstance().loadHotSearch(new HotSearchCallback() {
                    @Override
                    public void onSuccess() {
                        startHintRotation();
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }

        rewardText = (TextView) topView.findViewById(R.id.reward_text);
        // Sets the badge's first state right after the view is found; later reward events call
        // this again.
        updateRewardCount();

        // Builds a popup from the current reward info. middleDesc text is shown when present;
        // otherwise a table with a grey header row and one row per reward item, holding its count
        // and its reward in orange. The popup opens on the side chosen by which half of the screen
        // the badge is in.
        rewardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RewardManager.RewardInfo info = RewardManager.rewardInfo;
                // With no reward info loaded, a tap does nothing.
                if (info != null) {
                    View cView = View.inflate(view.getContext(), R.layout.feed_reward_popwindow, null);
                    TextView desc = (TextView) cView.findViewById(R.id.desc);
                    desc.setText(Html.fromHtml(info.desc));

                    final int[] location = new int[2];
                    view.getLocationInWindow(location);
                    final int height = view.getContext().getResources().getDisplayMetrics().heightPixels;

                    // 获取到底有几种奖励
                    final LinearLayout container = (LinearLayout) cView.findViewById(R.id.container);
                    final TextView rewardDesc = (TextView) cView.findViewById(R.id.reward_desc);
                    final View rewardHint = cView.findViewById(R.id.reward_hint);
                    List<RewardManager.RewardInfo.RewardItem> rewardItems = info.items;
                    // middleDesc takes priority; when it is blank and items is null, neither
                    // branch runs and the views keep their layout defaults.
                    if (StringUtils.isNotBlank(info.middleDesc)){
                        rewardDesc.setVisibility(View.VISIBLE);
                        rewardHint.setVisibility(View.VISIBLE);
                        container.setVisibility(View.GONE);
                        rewardDesc.setText(Html.fromHtml(info.middleDesc));
                    }else if (rewardItems != null) {
                        rewardDesc.setVisibility(View.GONE);
                        rewardHint.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                        // 需要动态添加View了
                        View v = View.inflate(view.getContext(), R.layout.feed_reward_popwindow_sub, null);
                        v.setBackgroundColor(Color.parseColor("#F6F6F6"));
                        TextView countText = (TextView) v.findViewById(R.id.left_text);
                        countText.setText("当日有效阅读文章");
                        container.addView(v);
                        int length = rewardItems.size();
                        for (int i = 0; i < length; i++) {
                            View fView = View.inflate(view.getContext(), R.layout.feed_reward_popwindow_sub, null);
                            RewardManager.RewardInfo.RewardItem item = rewardItems.get(i);
                            TextView countNumText = (TextView) fView.findViewById(R.id.left_text);
                            TextView countRewardText = (TextView) fView.findViewById(R.id.right_text);
                            countNumText.setText(item.count);
                            countRewardText.setText(item.rewardFlash);
                            countRewardText.setTextColor(Color.parseColor("#FD9A38"));
                            container.addView(fView);
                        }
                    }

                    final RewardManager.RewardInfo finalInfo = info;
                    // The button opens the reward info's actionUrl in the in-app web view.
                    cView.findViewById(R.id.read_reward_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            X5WebViewActivity.startWebViewActivity(getActivity(), finalInfo.actionUrl);
                        }
                    });

                    // The popup is skipped while the activity is missing or finishing.
                    if (getActivity() == null || getActivity().isFinishing()) {
                    } else {
                        // side is 1 when the badge's top is in the upper half of the screen: y 300
                        // on a 1920-pixel screen gives 1, y 1200 gives 0; the same test sets the
                        // arrow direction.
                        int side = location[1] < height / 2 ? 1 : 0;
                        PopupBuilder builder = new PopupBuilder(view.getContext(), side)
                                .setContentView(cView)
                                .setBackgroundColor(view.getContext().getResources().getColor(R.color.white))
                                .setAnchorView(view);

                        builder.setArrowDirection(location[1] < height / 2 ? 1 : 0)
                                .setOutsideTouchable(true)
                                .setFocusable(false)
                                .show();
                    }

                }
            }
        });
    }

    /**
     * Opens the first of the first ten rows that is not view type 13 and carries a feed item,
     * passing its ad position as text. With ten or fewer rows, or no match among the first ten, it
     * calls AppConfig2.refresh() instead.
     */
    public void openFirstFeedItem() {
        // Requiring more than 10 rows keeps getItem(0) to getItem(9) in range.
        if (dataLoader != null && dataLoader.getDataCount() > 10) {
            FeedAdItem fi = null;
            for (int i = 0; i < 10; i++) {
                FeedAdItem candidate = dataLoader.getItem(i);
                if (candidate.viewType != 13 && candidate.feedItem != null) {
                    fi = candidate;
                    break;
                }
            }

            if (fi != null) {
                FeedHelper.launchFeedItemFromHome(getActivity(), fi.feedItem, null, fi.adPosition + "");
            } else {
                AppConfig2.refresh();
            }
        } else {
            AppConfig2.refresh();
        }
    }

    /**
     * Must only be called after onCreateDataLoader has created the loader.
     */
    public boolean hasData() {
        return dataLoader.getDataCount() > 0;
    }

    /**
     * Title bar collapse state. topAnimating guards against overlapping animations, scrolledDown
     * is true while collapsed, and the heights come from resources and the logo's measured size.
     */
    private boolean topAnimating = false;
    private boolean scrolledDown = false;
    private int titleBarHeight = 0;
    private int titleBarHeightSmall = 0;
    private int logoHeight = 0;
    private int logoHeightSmall = 0;

    /**
     * Runs three 200 ms animations together: the top view's height between the normal and small
     * title bar heights, the logo's height between full and 60%, and the logo's left margin
     * between its resource value and zero. show true expands; false collapses.
     */
    private void animateTitleBar(boolean show) {
        // If the delayed measurement in addTopView has not run yet, the logo is measured here
        // instead.
        if (logoHeight == 0) {
            logoHeight = logoView.getHeight();
            logoHeightSmall = (int) (logoHeight * 0.6f);
        }

        ValueAnimator animator = ValueAnimator.ofInt(show ? titleBarHeightSmall : titleBarHeight, show ? titleBarHeight : titleBarHeightSmall);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                topView.getLayoutParams().height = value;
                topView.requestLayout();
            }
        });
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();

        ValueAnimator logoHeightAnimator = ValueAnimator.ofInt(show ? logoHeightSmall : logoHeight, show ? logoHeight : logoHeightSmall);
        logoHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                logoView.getLayoutParams().height = value;
                logoView.requestLayout();
            }
        });
        logoHeightAnimator.setDuration(200);
        logoHeightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        logoHeightAnimator.start();

        int leftWhenLarge = getResources().getDimensionPixelOffset(R.dimen.feed_top_logo_view_left);
        float ratio = 0f;
        // With ratio 0 the collapsed left margin is always 0; a 16 px margin animates down to 0.
        int leftWhenSmall = (int) (leftWhenLarge * ratio);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
        ValueAnimator logoLeftAnimator = ValueAnimator.ofInt(show ? leftWhenSmall : leftWhenLarge, show ? leftWhenLarge : leftWhenSmall);
        logoLeftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                params.leftMargin = value;
                logoView.requestLayout();
            }
        });
        logoLeftAnimator.setDuration(200);
        logoLeftAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        logoLeftAnimator.start();

        // Cleared after 300 ms, 100 ms after the animations end, so a scroll cannot start another
        // animation midway.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                topAnimating = false;
            }
        }, 300);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreatedTime = System.currentTimeMillis();
    }

    @Override
    public View getNoDataView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.feed_no_data_layout, null);
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        // Item taps record the position so onResume can rebind that row; the adapter's refresh
        // action starts a pull-down refresh tagged from_refresh_text.
        FeedAdapter feedAdapter = new FeedAdapter(getActivity(), dataLoader);
        feedAdapter.setItemClickListener(new FeedAdapter.FeedItemListener() {
            @Override
            public void onItemClick(FeedHelper.FeedItem item, View view, int pos) {
                if (item != null) {
                    lastClickedPosition = pos;
                }
            }

            @Override
            public void onRefresh() {
                refreshFeed(true, "from_refresh_text");
            }
        });
        return feedAdapter;
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        dataLoader = new FeedDataLoader(false, false);
        // adMode 1 is set on each new loader; the two false flags go to the base loader as
        // useCache and autoStartTimer.
        dataLoader.adMode = 1;
        return dataLoader;
    }

    @Override
    public boolean supportLoadMore() {
        return true;
    }

    /**
     * Starts a pull-up load when the list nears its end. It returns early if load-more is off, a
     * load or refresh is running, or the load state is 4. It then takes the child 3 from the end,
     * or the last child when at most 3 are attached. It loads only when that child's bottom is on
     * screen and it is the adapter's item at the same distance from the end.
     */
    @Override
    public void loadMore() {
        if (!supportLoadMore || isLoadiingMore) {
            return;
        }
        if (mSwipeRefreshLayout.isRefreshing()) {
            return;
        }

        int state = mBaseCommonDataLoader.getLoadState();
        if (4 == state) {
            return;
        }

        int childCount = recyclerView.getLayoutManager().getChildCount();
        int gap = 3;
        // Example: with 10 attached children the check uses child 7 and needs it to be item
        // itemCount - 3; with 2 children it uses child 1 and needs item itemCount - 1.
        if (childCount <= 3) {
            gap = 1;
        }
        View lastChildView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - gap);
        if (lastChildView == null) {
            return;
        }

        RecyclerView.LayoutParams lastLayoutParams = (RecyclerView.LayoutParams) lastChildView.getLayoutParams();
        int lastChildBottom = lastChildView.getBottom() + lastLayoutParams.bottomMargin;
        int containerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
        int lastPosition = recyclerView.getLayoutManager().getPosition(lastChildView);

        if (lastChildBottom <= containerBottom && lastPosition == recyclerView.getLayoutManager().getItemCount() - gap) {
            if (mBaseCommonDataLoader == null) {
                return;
            }

            // Only load state 1 starts a pull-up; isLoadiingMore is set first so the guard at the
            // top rejects repeat calls.
            if (mBaseCommonDataLoader.getLoadState() == 1) {
                isLoadiingMore = true;
                mBaseCommonDataLoader.loadDataPullUp(null);
            }
        }
    }


    /**
     * Logs the refresh source, scrolls to the top and, after 100 ms, shows the spinner. 600 ms
     * later it runs a pull-down load when follow is true or a full load otherwise. The refreshing
     * flag drops calls that overlap this sequence.
     */
    public void refreshFeed(boolean follow, String type) {
        if (refreshing) {
            return;
        }

        HashMap<String, String> paras = new HashMap<String, String>();
        paras.put("refresh_from", type);
        EventTracker.onEvent("b_feed_refresh", paras);


        refreshing = true;

        // Tells the home activity the feed tab is refreshing; refreshUI reports false when a load
        // comes back with addedCount 2.
        if (AppBoxHomeActivity.getHomeActivity() != null) {
            AppBoxHomeActivity.getHomeActivity().notifyFeedTabStateChange(true);
        }

        if(follow){
            scrollTo(0);
            handler.postDelayed(showPullRefreshRunnable, 100);
        }else{
            scrollTo(0);
            handler.postDelayed(showRefreshRunnable, 100);
        }
    }


    /**
     * True from refreshFeed until the delayed load runnable fires, about 700 ms later.
     */
    private boolean refreshing = false;
    public boolean isClickBottomBtn = false;
    /**
     * Used when follow is false: spinner first, then the full load 600 ms later.
     */
    final Runnable showRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            mSwipeRefreshLayout.setRefreshing(true);
            handler.postDelayed(loadRunnable, 600);
        }
    };


    final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // refreshing is cleared as soon as the load call returns, not when the data arrives.
            dataLoader.loadData("feed_refresh");
            refreshing = false;
        }
    };

    /**
     * Used when follow is true: spinner first, then a pull-down load 600 ms later.
     */
    final Runnable showPullRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            mSwipeRefreshLayout.setRefreshing(true);
            handler.postDelayed(pullDownRunnable, 600);
        }
    };

    final Runnable pullDownRunnable = new Runnable() {
        @Override
        public void run() {
            dataLoader.loadDataPullDown("feed_refresh");
            refreshing = false;
        }
    };

    /**
     * Posted 60 s after scrolling stops or exposure starts; marks the page inactive for red
     * packets.
     */
    final Runnable pageActivityRunnable = new Runnable() {
        @Override
        public void run() {
            RedPacketState.setPageActivities(false);
        }
    };

    /**
     * Only the first onResume schedules the empty-list auto refresh; onNetworkChanged can start it
     * again later.
     */
    private boolean firstResume = true;
    /**
     * Counts auto-refresh attempts; onNetworkChanged resets it to 0.
     */
    private int autoRefreshCount = 0;
    private boolean autoRefreshing = false; // 自动刷新中

    /**
     * Retries loading once per second while the list is empty, stopping when data arrives or once
     * the count exceeds 5. Trace from 0: loads raise it to 1 through 6, and the run after that
     * returns, so at most six loads run. The empty-feed statistic is sent on the fifth attempt.
     */
    final Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (autoRefreshCount > 5) {
                    autoRefreshing = false;
                    return;
                }
                if (dataLoader != null && (dataLoader.getData() == null || dataLoader.getData().size() == 0)) {
                    dataLoader.loadData(null);
                    handler.postDelayed(autoRefreshRunnable, 1000);
                    // Stays true while retries are queued, which keeps onNetworkChanged from
                    // starting a second chain.
                    autoRefreshing = true;
                    autoRefreshCount++;

                    if (autoRefreshCount == 5) {
                        HashMap<String, String> logParas = new HashMap<>();
                        String serviceStatus = DynamicFeedLoader.getInstance().getServiceStatus();
                        logParas.put("feed_step", FeedHelper.initStep + serviceStatus);
                        StatisticsReporter.onEvent("feed_page_show_empty", "c.l.a", "", logParas);
                    }
                } else {
                    autoRefreshing = false;
                }
            } catch (Exception e) {

            }
        }
    };



    /**
     * Brings the page back to the foreground. It rebinds the last tapped row and drops reward rows
     * for logged-out users. For logged-in users with needRefresh it may fetch reward info and
     * insert a reward row. It then updates the badge, schedules the first auto refresh, restarts
     * exposure, read time, the tracker and the timer when visible, and restarts the hint rotation.
     */
    @Override
    public void onResume() {
        super.onResume();
        pendingPopMessage = false;
        ReadStateManager.getInstance().register(this);
        if(getUserVisibleHint()) {
            userVisible = true;
            if (lastClickedPosition != -1 && mAdapter != null) {
                mAdapter.notifyItemChanged(lastClickedPosition);
                lastClickedPosition = -1;
            }
        }
        // Logged-out users get no reward rows, so any still in the list are removed.
        if (!UserManager.getInstance().isLoggedIn()) {
            if (dataLoader != null) {
                dataLoader.removeRewardItems();
            }
        } else {
            if (UserManager.getInstance().needRefresh && dataLoader != null && mAdapter != null) {
                if (StringUtils.isEqual(AppConfigManager.newFeedFlowRewardFlag, "A")) {
                    // 关闭获取奖励信息接口
                } else {
                    // needRefresh is cleared before the request so one flag set sends one request;
                    // both durations are zeroed, so the call reports 0.
                    UserManager.getInstance().needRefresh = false;
                    DurationCounter.resetDuration();
                    rewardDuration = 0;
                    // Stored in apiCall so a later fetchList can cancel it if it is still
                    // attached.
                    apiCall = ApiClient.getInstance().api.getFeedRewardInfo(rewardDuration);
                    apiCall.enqueue(new ResponseCallback() {
                        @Override
                        public void OnSucceed(String data) {
                            if (dataLoader != null) {
                                // Old reward rows are removed before the new one is added, so this
                                // path leaves at most one.
                                dataLoader.removeRewardItems();

                                try {
                                    JSONObject json = new JSONObject(data);
                                    if (json.optInt("code") == 1) {
                                        JSONObject dataJson = json.optJSONObject("data");
                                        JSONObject rewardJson = dataJson.optJSONObject("reward_info");

                                        if (rewardJson != null && StringUtils.isNotBlank(rewardJson.toString())) {
                                            // View type 18 marks reward rows; removeRewardItems
                                            // drops rows by that type, and insertRewardItem only
                                            // adds it when the list holds more than 5 rows.
                                            FeedAdItem item = new FeedAdItem(18);
                                            FeedAdItem.ViewReport report = new FeedAdItem.ViewReport();
                                            report.reward = rewardJson.optInt("reward");
                                            report.reportId = rewardJson.optString("next_interval_time");
                                            report.reportTitle = rewardJson.optString("last_times");
                                            report.receiveTimes = rewardJson.optString("receive_times");
                                            report.reportType = rewardJson.optString("total_times");
                                            item.report = report;
                                            dataLoader.insertRewardItem(item);
                                            DurationCounter.resetDuration();

                                            if (mAdapter != null) {
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void OnFailed(int code, String msg) {

                        }
                    });
                }
            }
        }

        // The empty branch applies when the reward flag is "A", unless the page returns from a
        // launched feed while the envelope flag is not "1". In every other case reading is
        // stopped, the badge redrawn and reward info requested.
        if (!(FeedHelper.feedLaunched && !StringUtils.isEqual(AppConfigManager.getInstance().getFeedEnvelopeFlag(), "1")) && StringUtils.isEqual(AppConfigManager.newFeedFlowRewardFlag, "A")) {

        } else {
            RewardManager.stopRead(true);
            updateRewardCount();
            // 获取时长奖励接口
            RewardManager.requestRewardInfo("feed_home");
            // The alive flag and last-feed markers are cleared so the next feed opened starts from
            // a blank record.
            AliveHelper.isAliveRunning = false;
            FeedHelper.lastFeedType = "";
            FeedHelper.lastFeedUri = "";
        }

        // Must be read before firstResume is cleared below.
        if (firstResume) {
            handler.postDelayed(autoRefreshRunnable, 1000);
        }

        if(getUserVisibleHint()) {
            startExposure();
             startReadTime();
        }
        TabConfig.hasKeyFeedFlow();

        firstResume = false;

        // The tracker is built once, on the first resume, from the list and adapter present then.
        if (exposureTracker == null) {
            exposureTracker = new ExposureTracker(recyclerView, mAdapter);
        }
        if (getUserVisibleHint()) {
            exposureTracker.register();
            startEffectiveTimer();
        }
        // Restarts the hint rotation at index 0 after 3 s, clearing queued messages. Unlike
        // startHintRotation, it shows no random hint first and does not check the feed mode.
        if(hintHandler != null) {
            Message msg = new Message();
            msg.arg1 = 0;
            msg.what = 1;
            hintHandler.removeCallbacksAndMessages(null);
            hintHandler.sendMessageDelayed(msg, 3000);
        }
    }

    /**
     * Much like the hide branch of setUserVisibleHint, without clearing pendingPopMessage: it
     * clears userVisible and stops read state, exposure, the read-time view when visible, the
     * exposure tracker, the rotation and the effective timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        userVisible = false;



        ReadStateManager.getInstance().unregister();
        if(getView() != null) {
            stopExposure();
        }
        if(getUserVisibleHint()) {
            hideReadTime();
        }

        if (exposureTracker != null) {
            exposureTracker.reportVisibleExposure();
            exposureTracker.unregister();
        }

        stopHintRotation();
        stopEffectiveTimer();
    }

    @Override
    public String getPageId() {
        return "p_feed";
    }

    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public BaseView getBottomLoadingView() {
        return null;
    }

    private long exposureStartTime = 0;
    private boolean exposureActive = false;
    /**
     * Set once hideReadTime has stopped reading; startReadTime clears it so the next hide stops
     * reading again.
     */
    private boolean readTimeShown = false;

    /**
     * Records the start time, marks exposure active and schedules the 60 s page-activity reset.
     */
    private void startExposure() {
        exposureStartTime = System.currentTimeMillis();
        exposureActive = true;

        schedulePageActivityReset();
    }

    private void stopExposure() {
        // Acts only while exposure is active, so repeated stops cancel the reset once.
        if (exposureActive) {
            exposureActive = false;
            cancelPageActivityReset();
        }
    }

    /**
     * Acts only for logged-in users when the envelope flag is "1" or feedStyle is 1, and the
     * reward flag is "A". It shows and schedules the read-time float window and sets read-time
     * plan "1". It then resets auto-stop when returning from a launched feed, or opens a new read
     * session.
     */
    private void startReadTime() {
        if (UserManager.getInstance().isLoggedIn()) {
            if (StringUtils.isEqual(AppConfigManager.getInstance().getFeedEnvelopeFlag(), "1") ||( AppConfig2.feedStyle == 1)) {
                if (StringUtils.isEqual(AppConfigManager.newFeedFlowRewardFlag, "A")) {
                    if (getActivity() != null) {
                        getActivity().getIntent().putExtra("is_feed_flow_page", true);
                        Context context = AppBoxApplication.getHostContext();
                        ReadFloatWindowManager.getInstance().showReadTimeView(context, getActivity(), "feed_flow", false);
                        ReadFloatWindowManager.getInstance().scheduleReadTimeUpdate(context, getActivity(), getActivity().getComponentName().toString(), "feed_flow", false);
                    }
                    RewardManager.setReadTimePlan("1");
                    if (FeedHelper.feedLaunched) {
                        RewardManager.resetAutoStop();
                    } else {
                        // 开启阅读时
                        RewardManager.openGateOne();
                        RewardManager.startReadSession("c.l.a", false);
                    }
                    readTimeShown = false;
                }
            }
        }
        // Cleared outside every condition, so the launched-feed path applies to one call only,
        // even for users who do not qualify.
        FeedHelper.feedLaunched = false;
    }

    /**
     * Uses the same conditions as startReadTime. It removes the float window and stops its timer.
     * After a launched feed it resets auto-stop with plan "2"; otherwise it stops reading once per
     * show, redraws the badge, requests reward info and clears the last-feed markers.
     */
    private void hideReadTime() {
        if (UserManager.getInstance().isLoggedIn() && (StringUtils.isEqual(AppConfigManager.getInstance().getFeedEnvelopeFlag(), "1") || (AppConfig2.feedStyle == 1))) {
            if (StringUtils.isEqual(AppConfigManager.newFeedFlowRewardFlag, "A")) {
                if (getActivity() != null) {
                    getActivity().getIntent().putExtra("is_feed_flow_page", false);
                    ReadFloatWindowManager.getInstance().removeReadTimeView(getActivity().hashCode());
                    ReadFloatWindowManager.getInstance().stopCheckTimer(getActivity());
                }

                if (FeedHelper.feedLaunched) {
                    RewardManager.resetAutoStop();
                    RewardManager.setReadTimePlan("2");
                } else {
                    if (!readTimeShown) {
                        RewardManager.stopRead(true);
                        readTimeShown = true;
                    }
                    updateRewardCount();
                    RewardManager.requestRewardInfo("feed_home");
                    AliveHelper.isAliveRunning = false;
                    FeedHelper.lastFeedType = "";
                    FeedHelper.lastFeedUri = "";
                }
            }
        }
    }

    /**
     * Loader behind the list. fetchList builds the rows for one load and can block up to 2 s
     * waiting for the reward request. Edits to rows already shown are posted to the main handler,
     * while the new page is returned for the base loader to merge.
     */
    class FeedDataLoader extends BaseDataLoaderImpl<FeedAdItem> {

        private boolean firstLoad = true;
        FeedAdItem pendingRewardItem; // 待插入列表的奖励item
        FeedDataLoader(boolean useCache, boolean autoStartTimer) {
            super(useCache, autoStartTimer);
        }

        @Override
        public void removeItem(int idx) {
            mData.remove(idx);
        }

        /**
         * Removes every view type 18 row through the iterator, so removal during the walk is
         * allowed. The instanceof test is false only for a null element, which ends the walk
         * early.
         */
        void removeRewardItems(){
            if(mData != null) {
                Iterator<FeedAdItem> i = mData.iterator();
                while (i.hasNext()) {
                    FeedAdItem next = i.next();
                    if (!(next instanceof FeedAdItem)) {
                        break;
                    }

                    if (next.viewType == 18) {
                        i.remove();
                    }
                }
            }
        }

        /**
         * Only lists of more than 5 rows get the item. The index is random from 0 to size - 2, and
         * 0 is moved to 4, so the row never lands at the top. Example: size 10 with random 0.5
         * gives (int) 4.5 = 4; random 0.05 gives 0, moved to 4.
         */
        void insertRewardItem(FeedAdItem item) {
            if (mData != null && mData.size() > 5) {
                int index = (int)(Math.random() * (mData.size() - 1));
                if(index == 0){
                    if((mData.size() - index) > 4) {
                        index = index + 4;
                    }
                }
                if (index > mData.size() - 1) {
                    index = mData.size() - 1;
                }
                mData.add(index, item);
            }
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
        public List<FeedAdItem> fetchList(int targetState) {
            try {
                // A reward call from onResume that has already started is cancelled before this
                // load sends its own.
                if (apiCall != null && apiCall.isExecuted()) {
                    apiCall.cancel();
                }

                // An empty current list makes the feed source treat this as a first load through
                // the dataSize == 0 argument.
                int dataSize = getData() == null ? 0 : getData().size();

                // 阻止线程,先获取了阅读时长奖励接口的数据，才返回给客户端
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                long credTotalDuration = 0;
                // When reward counting is off, the request reports 0 instead of the counted time.
                if (rewardDurationEnabled) {
                    credTotalDuration =  rewardDuration + DurationCounter.getTotalDuration();
                }

                if (UserManager.getInstance().isLoggedIn()) {
                    if (StringUtils.isEqual(AppConfigManager.newFeedFlowRewardFlag, "A")) {
                        // 关闭阅读时奖励接口
                    } else {
                        Call<ResponseBody> rewardApiCall = ApiClient.getInstance().api.getFeedRewardInfo(credTotalDuration);
                        rewardApiCall.enqueue(new ResponseCallback() {
                            @Override
                            public void OnSucceed(String data) {
                                if (StringUtils.isNotBlank(data)) {
                                    try {
                                        JSONObject json = new JSONObject(data);
                                        if (json.optInt("code") == 1) {
                                            // A code-1 reply zeroes both duration counters even
                                            // when it carries no reward_info.
                                            rewardDuration = 0;
                                            DurationCounter.resetDuration();

                                            JSONObject dataJson = json.optJSONObject("data");
                                            JSONObject rewardJson = dataJson.optJSONObject("reward_info");

                                            if (rewardJson != null && StringUtils.isNotBlank(rewardJson.toString())) {
                                                pendingRewardItem = new FeedAdItem(18);
                                                FeedAdItem.ViewReport report = new FeedAdItem.ViewReport();
                                                report.reward = rewardJson.optInt("reward");
                                                report.reportId = rewardJson.optString("next_interval_time");
                                                report.reportTitle = rewardJson.optString("last_times");
                                                report.receiveTimes = rewardJson.optString("receive_times");
                                                report.reportType = rewardJson.optString("total_times");
                                                pendingRewardItem.report = report;
                                            }
                                        }
                                        // Every path through both callbacks counts the latch down,
                                        // so the wait below ends as soon as a reply arrives.
                                        countDownLatch.countDown();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        countDownLatch.countDown();
                                    }
                                } else {
                                    countDownLatch.countDown();
                                }
                            }

                            @Override
                            public void OnFailed(int code, String msg) {
                                countDownLatch.countDown();
                            }
                        });

                        // Waits at most 2 s; after a timeout the load goes on without a reward
                        // row, and the call is cancelled either way.
                        countDownLatch.await(2, TimeUnit.SECONDS);
                        rewardApiCall.cancel();
                    }

                }

                if (targetState != 1) {
                    // Any load other than state 1 restarts the shared sequence counter at 1.
                    FeedAdItem.sequenceCounter = 1;
                }

                List<FeedHelper.FeedItem> items = null;
                try {
                    if ("0".equals(AppConfig2.feedSourceType)) {
                        items = FeedHelper.getNextFeeds(AdFlags.feedChannel, dataSize == 0);
                    } else {
                        items = FeedCache.pollFeedItems(AdFlags.feedChannel, dataSize == 0);
                    }

                    int feedCount = items.size();
                    int itemCount = 0;
                    HashMap<String, Integer> packages = new HashMap<>();

                    // Counts every leaf item and tallies them per key: the package name, or
                    // "minapp$" plus the applet id when one is set. Example: one group holding two
                    // items from pkgA plus a plain item from pkgB give feed_count 2, item_count 3
                    // and a map with pkgA=2 and pkgB=1.
                    for (int i = 0; i < items.size(); i++) {
                        FeedHelper.FeedItem item = items.get(i);
                        if (item.items != null && item.items.size() > 0) {
                            for (int j = 0; j < item.items.size(); j++) {
                                itemCount++;
                                String key = TextUtils.isEmpty(item.items.get(j).applet_id) ? item.items.get(j).package_name : ("minapp$" + item.items.get(j).applet_id);
                                if (!packages.containsKey(key)) {
                                    packages.put(key, 0);
                                }

                                packages.put(key, packages.get(key) + 1);
                            }
                        } else {
                            itemCount++;
                            String key = TextUtils.isEmpty(item.applet_id) ? item.package_name : ("minapp$" + item.applet_id);
                            if (!packages.containsKey(key)) {
                                packages.put(key, 0);
                            }

                            packages.put(key, packages.get(key) + 1);
                        }
                    }

                    HashMap<String, String> logParas = new HashMap<>();
                    logParas.put("feed_count", "" + feedCount);
                    logParas.put("item_count", "" + itemCount);
                    logParas.put("feed_map", "" + packages.toString());
                    EventTracker.onEvent("b_feed_update", logParas, false);

                    // The no-network toast appears only for loads other than state 1 that returned
                    // nothing while offline; it is posted to the main thread.
                    if (!NetworkUtils.isNetworkAvailable(AppBoxApplication.getHostContext()) && (items == null || items.size() == 0) && targetState != 1) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(AppBoxApplication.getAppContext(), getString(R.string.no_errow_network), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The same check runs when fetching threw, since items may still be null or
                    // empty then.
                    if (!NetworkUtils.isNetworkAvailable(AppBoxApplication.getHostContext()) && (items == null || items.size() == 0) && targetState != 1) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(AppBoxApplication.getAppContext(), getString(R.string.no_errow_network), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }

                List<FeedAdItem> data = new ArrayList<>();
                if (items != null && items.size() != 0) {
                    int newCount = items.size();
                    FeedListBuilder.build(data, items); // 往data里填充数据
                    // State 2 appends one view type 5 tip row. The previous tip row is removed
                    // from the current data, on the main thread, so only one ever exists.
                    if(newCount !=0 && targetState==2){
                        if(emptyTipItem!=null){
                            final FeedAdItem oldTipItem = emptyTipItem;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getData().remove(oldTipItem);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        emptyTipItem = new FeedAdItem(5);
                        emptyTipItem.isLoaded = true;
                        data.add(emptyTipItem);
                    }
                    if (pendingRewardItem != null) {
                        // Reward duration counting is switched on whenever a reward row is placed.
                        rewardDurationEnabled = true;
                        // The pending reward row lands at a random index from 0 to size - 2, moved
                        // to 2 (or the end of a shorter page) if it comes out as 0. It is then
                        // cleared so it is inserted only once.
                        int index = (int)(Math.random() * (data.size() - 1));
                        if(index == 0){
                            index = Math.min(index + 2, data.size());
                        }
                        data.add(index, pendingRewardItem);
                        pendingRewardItem = null;
                    }

                    if(TabConfig.hasKeyFeedFlow()&&newCount>0){
                        // Except in state 3, the shared header row is moved to index 0 and the top
                        // feed to index 1. Old copies are removed from the current data first, on
                        // the main thread, so neither appears twice.
                        if (targetState != 3) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //清除以前的数据
                                    getData().remove(FeedHeaderItem.getHeaderItem());
                                    // 这里清除以前的贴顶新闻
                                    FeedTopUtils.removeTopFeed(getData());
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                            // The header is one shared object from FeedHeaderItem, which is why
                            // the posted task removes it from the old data by identity.
                            data.add(0, FeedHeaderItem.getHeaderItem());
                            FeedAdItem topFeed = FeedTopUtils.getTopFeed();
                            // getTopFeed may return null, and then only the header is added.
                            if (topFeed != null) {
                                data.add(1, topFeed);
                            }
                        }
                    }
                    return data;
                }
                return data;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }


        @Override
        public void refreshUI(int addedCount, int newCount, int state) {
            mAdapter.notifyDataSetChanged();
            if(!AppConfig2.feedMode.equals("0")) {
                HotSearchManager.getInstance().loadHotSearch(new HotSearchCallback() {
                    @Override
                    public void onSuccess() {
                        startHintRotation();
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
            if (addedCount == 2) {
                if (newCount > 0) {
                    // Two rows are subtracted from the count shown: newCount 12 reports 10.
                    String tips = String.format(getString(R.string.refresh_addCount_tips), newCount - 2 + "");
                    showDataNumTips(getActivity(),tips);
                }
                if (AppBoxHomeActivity.getHomeActivity() != null) {
                    AppBoxHomeActivity.getHomeActivity().notifyFeedTabStateChange(false);
                }
            }

            if (state > 15)
            {
                lastTouchTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onNetworkChanged(int type) {
        if (dataLoader != null) {
            if (dataLoader.getDataCount() == 0) {
                if (!autoRefreshing) {
                    autoRefreshCount = 0;
                    handler.postDelayed(autoRefreshRunnable, 0);
                }
            }
        }
        if (RewardManager.rewardInfo == null) {
            RewardManager.requestRewardInfo("feed_home");
        }
    }

    @Override
    public void putExtraInfo(boolean isEntryPage, HashMap<String, String> paras) {
        if (paras == null) {
            return;
        }

        if (!isEntryPage) {
            paras.put("effectiveDuration", effectiveDuration + "");

            if (FeedHelper.feedLaunched) {
                // Only a true feedLaunched is added, so the key is absent rather than "false".
                paras.put("is_feed_click", "" + FeedHelper.feedLaunched);
            }

            paras.put("from_list", fromList);

            if (exposureTracker != null) {
                paras.put("feedExposureCount", "" + exposureTracker.exposureCount);

                exposureTracker.resetExposureCount();
            }

            effectiveDuration = 0;
        }
    }

    /**
     * Decides whether ticks add to rewardDuration and whether fetchList reports it; set true after
     * a confirmed claim and whenever a reward row is placed.
     */
    private boolean rewardDurationEnabled = true;
    /**
     * Added to page statistics in putExtraInfo, then reset to 0.
     */
    private long effectiveDuration = 0;
    /**
     * Reported with reward calls together with DurationCounter's total, and zeroed when the server
     * confirms with code 1.
     */
    private long rewardDuration = 0;
    /**
     * Refreshed on scroll stop, timer start and states above 15 in refreshUI; ticks count only
     * while it is recent.
     */
    private long lastTouchTime = 0;
    private CountDownTimer effectiveTimer;

    /**
     * Refreshes lastTouchTime and starts a 1-second timer only if none exists, so repeated calls
     * do not stack timers. Integer.MAX_VALUE ms is about 24.8 days, so it ends only when
     * cancelled.
     */
    private void startEffectiveTimer(){
        lastTouchTime = System.currentTimeMillis();
        if(effectiveTimer == null) {
            effectiveTimer = new RewardCountdownTimer(new WeakReference<NewsFeedFragment>(this), Integer.MAX_VALUE, 1000);
            effectiveTimer.start();
        }
    }

    /**
     * Cancels and drops the timer so the next start creates a new one.
     */
    private void stopEffectiveTimer(){
        if(effectiveTimer != null) {
            effectiveTimer.cancel();
            effectiveTimer = null;
        }
    }

    /**
     * Ticks every second and counts a tick while the last touch is within
     * AppConfig2.effectiveTimeLimit milliseconds. Example: with a 30000 limit, a touch 20 s ago
     * counts and one 40 s ago does not. The fragment is held weakly so a running timer does not
     * keep it alive.
     */
    static class RewardCountdownTimer extends CountDownTimer {

        private WeakReference<NewsFeedFragment> fragmentRef;
        public RewardCountdownTimer(WeakReference<NewsFeedFragment> fragmentRef, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.fragmentRef = fragmentRef;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            NewsFeedFragment fragment = fragmentRef.get();
            if(fragment != null) {
                if (System.currentTimeMillis() - fragment.lastTouchTime < AppConfig2.effectiveTimeLimit) {
                    // Each counted tick adds 1000 ms to effectiveDuration, and also to
                    // rewardDuration while reward counting is on.
                    fragment.effectiveDuration += 1000;
                    if(fragment.rewardDurationEnabled) {
                        fragment.rewardDuration = fragment.rewardDuration + 1000;
                    }
                }
            }

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * The read-state stop callback is ignored on this page.
     */
    @Override
    public void onReadStateStop() { }
}
