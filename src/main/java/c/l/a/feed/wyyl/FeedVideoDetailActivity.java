/*
 * Shows a native detail page that plays one video from a feed item, with like, collect, report and
 * share controls and a recommendation list below it. startDetail turns a feed item into intent
 * extras and launches one of two subclass activities in turn, and onCreate copies those extras
 * into fields before the base class's onCreate runs. createDataLoader then picks one of two
 * loaders by isNewRes. Each loader stores the parsed entry in detailEntry and may start a
 * share-info request, and its refreshUI loads recommendations and calls bindDetailViews.
 * bindDetailViews builds the player and calls showContentView, which sets dataLoaded (the gate for
 * the share and like views) and starts a one-second timer that adds to watchTime while the video
 * plays. onPause and onDestroy then report watch time, cost and playback progress for the feed
 * item.
 */
package c.l.a.feed.wyyl;

import IxdaLor.BaseLoaderActivity;
import IxdaLor.BaseDataLoaderImpl;
import IxdaLor.PagedListLoader;
import IxdaLor.BaseListLoader;
import IxdaLor.FeedListBuilder;
import IxdaLor.DateFormatter;
import IxdaLor.VideoPlayerView;
import IxdaLor.FeedShareHelper;
import IxdaLor.ApiUrls;
import IxdaLor.UserManager;
import IxdaLor.RewardManager;
import IxdaLor.StatisticsReporter;
import IxdaLor.DynamicFeedLoader;
import IxdaLor.JsonUtils;
import IxdaLor.FeedNavigator;
import IxdaLor.EventTracker;
import IxdaLor.NetworkUtils;
import IxdaLor.DurationCounter;
import IxdaLor.ScreenUtils;
import IxdaLor.AppConfig2;
import IxdaLor.ToastUtils;
import IxdaLor.StringUtils;
import IxdaLor.HttpSender;
import IxdaLor.ResponseCallback;
import IxdaLor.ApiClient;
import IxdaLor.TypeReference;
import IxdaLor.VideoController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.gson.FeedShareEntry;
import c.l.a.gson.FeedWyylDataEntry;
import c.l.a.presenters.FeedHelper;
import c.l.a.utils.GlobalConfig;
import c.l.a.views.AppBoxLoginActivity;
import c.l.a.views.x5webkit.X5WebViewActivity;

import com.dralerio.weapp.engine.export.FullScreenable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

/**
 * @description: 视频资讯落地页
 */

public class FeedVideoDetailActivity extends BaseLoaderActivity implements FullScreenable {
    /**
     * Built in bindDetailViews, so it stays null until detail data binds; onResume, onPause,
     * onBackPressed and putExtraInfo check for null first.
     */
    private VideoPlayerView videoView;
    private FrameLayout videoContainer;
    private FeedWyylRecommendView recommendView;
    private View recommendTop;
    private FeedBottomShareView bottomShareView;
    private View divider;
    private View spaceView;
    /**
     * Set by whichever loader parsed the response. bindDetailViews, putExtraInfo and the share and
     * like bindings read it afterwards.
     */
    private FeedWyylDataEntry detailEntry;
    private TextView titleView;
    private TextView timeView;
    private TextView sourceView;
    /**
     * Filled from intent extras in onCreate. infoId keys every detail, like and collect request,
     * and clickFrom is matched by substring in showLikeViews and onDestroy.
     */
    private String infoId, producer, recId, clickFrom;
    /**
     * Set just after super.onCreate. onDestroy stores the elapsed milliseconds as feedItem.cost,
     * and 0 means no start was recorded.
     */
    private long startTime = 0;
    private FeedHelper.FeedItem feedItem;
    /**
     * Read from the "key_is_feed_top" extra, which startDetail does not put, so a launch through
     * startDetail leaves it false. When true, the share fetch and the reveal of the recommend
     * header, share views and like views are skipped.
     */
    private boolean isFeedTop = false;
    /**
     * Chooses the loader in createDataLoader: true gives ApiDetailLoader (JSON POST) and false
     * gives DetailPageLoader (URL built from infoId, producer and recId).
     */
    private boolean isNewRes = false;
    /**
     * Filled by a share-info callback. showShareView needs code == 1 and non-null data, and a
     * missing or empty share URL makes the loaders and the login receiver request it again.
     */
    FeedShareEntry shareEntry;
    /**
     * Holds the most recent share-info request so onDestroy can cancel it. The empty-result
     * callback clears it.
     */
    Call<ResponseBody> dataCall;
    FeedBottomLikeView bottomLikeView;
    FeedMidLikeView midLikeView;
    /**
     * Copied from the feed item. When true, both the back key and the back button open the feed
     * list before this page closes.
     */
    boolean ifBackFeedList = false;
    boolean isCollected = false; //是否收藏
    boolean isLiked = false; //是否点赞
    /**
     * Only ApiDetailLoader.parseData seeds this count and the two flags above from the response.
     * On the DetailPageLoader path they keep their initial values, and showLikeViews shows nothing
     * while the count is 0.
     */
    int likeCount = 0; //点赞总数，用于显示
    private Context context;
    /**
     * Seeded by ApiDetailLoader.parseData and opened in the web page launched by the report click.
     */
    private String reportUrl = ""; //纠错链接
    /**
     * Cleared when the report page is launched and set again in onResume, so repeated taps open it
     * only once per return to this page.
     */
    private boolean canReport = true; //是否可点击纠错，进行X5跳转
    /**
     * A new instance is created and registered in every onResume and unregistered in onPause, so
     * at most one is registered while the page is in the foreground.
     */
    private UserInfoReceiver userInfoReceiver;
    /**
     * The "it" query parameter of the feed URL, passed through the intent and sent with analytics
     * as info_type.
     */
    private String infoType;


    /**
     * 启动视频详情页
     */
    public static void startDetail(Context context, FeedHelper.FeedItem feedItem, String localClickFrom, boolean isNewRes) {
        // Uri.getQueryParameter returns null for an absent parameter, so producer or infoType can
        // end up null rather than the empty default.
        Uri uri = Uri.parse(feedItem.url);
        String producer = "";
        String infoType = "";
        // On Android, getQueryParameter throws UnsupportedOperationException for opaque
        // (non-hierarchical) URIs. Both catches only log, and whatever values were assigned before
        // the throw remain.
        try {
            producer = uri.getQueryParameter("p");
            infoType = uri.getQueryParameter("it");
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        String infoId = feedItem.id;
        String recId = feedItem.feed_id;

        ApiUrls.logUrl("startFeedArticleDetailActivity", "infoId=" + infoId + "   producer=" + producer + "  recId=" + recId);
        Intent intent;
        // The static toggle alternates the target class: the first launch goes to
        // FeedVideoDetailActivitySub1, the next to Sub2, then Sub1 again. It is shared by every
        // caller in the process.
        if (detailPageToggle == 0) {
            intent = new Intent(context, FeedVideoDetailActivitySub1.class);
            detailPageToggle = 1;
        } else {
            intent = new Intent(context, FeedVideoDetailActivitySub2.class);
            detailPageToggle = 0;
        }
        // Each key here is read back in onCreate, so renaming one means changing both places.
        intent.putExtra("key_feed_info_type", infoType);
        intent.putExtra("key_infoid", infoId);
        intent.putExtra("key_producer", producer);
        intent.putExtra("key_recId", recId);
        intent.putExtra("local_click_from", localClickFrom);
        intent.putExtra("key_is_new_res", isNewRes);

        if (feedItem != null) {
            intent.putExtra("key_title", feedItem.apkName);//复用apkName字段作为标题
            intent.putExtra("key_feed_item", feedItem);
        }
        intent.putExtra("is_feed_native_detail", true);//标识feed的原生,区分正常的h5的详情页
        context.startActivity(intent);
    }

    /**
     * @description: isNewRes为true时使用的详情加载器，按infoId请求详情数据
     */

    class ApiDetailLoader extends PagedListLoader<FeedWyylDataEntry> {
        public ApiDetailLoader(boolean isRefresh) {
            super(isRefresh);
        }

        /**
         * A failure leaves detailEntry unset, so refreshUI skips binding and dataLoaded never
         * becomes true.
         */
        @Override
        public void onFailureData(int errorCode, String msg) {

        }


        @Override
        public List<FeedWyylDataEntry> parseData(JSONObject rootJson) {
            try {
                // The root JSON is turned back into a string and mapped as a whole, so the
                // response's top level has to match FeedWyylDataEntry.
                FeedWyylDataEntry entry = (FeedWyylDataEntry) JsonUtils.fromJson(rootJson.toString(), new TypeReference<FeedWyylDataEntry>() {
                }.type);

                if (entry != null) {

                    // Called before the entry is stored, so every later reader sees the entry
                    // after this helper has run.
                    FeedShareHelper.fillPicsetContent(entry);
                    detailEntry = entry;
                    // Overwrites the server publish time with the feed item's updateTime, so the
                    // time shown under the title comes from the list item. This line dereferences
                    // feedItem.
                    detailEntry.getData().setPublishTime(feedItem.updateTime);
                    // Only a value of exactly 1 counts as liked or stored, and any other value
                    // counts as not.
                    isLiked = detailEntry.getData().getIs_like() == 1;
                    likeCount = detailEntry.getData().getLike_count();
                    isCollected = detailEntry.getData().getIs_store() == 1;
                    reportUrl = detailEntry.getData().getReportUrl();

                    List<FeedWyylDataEntry> list = new ArrayList<>();
                    list.add(entry);
                    // The share info is requested only when no share URL is held yet. Its
                    // callbacks call showShareView and showLikeViews, which change nothing until
                    // dataLoaded is set by showContentView.
                    if (shareEntry == null || shareEntry.getData() == null || TextUtils.isEmpty(shareEntry.getData().getShareurl())) {
                        dataCall = FeedShareHelper.fetchFeedShareInfo(new FeedShareHelper.ShareCallback() {
                            @Override
                            public void onShareLoaded(FeedShareEntry shareEntryTemp) {
                                shareEntry = shareEntryTemp;
                                showShareView();
                                showLikeViews();
                            }

                            @Override
                            public void onShareEmpty() {
                                // An empty result leaves nothing for onDestroy to cancel, and the
                                // share views are hidden.
                                dataCall = null;
                                hideShareView();
                                showLikeViews();
                            }
                        }, feedItem, "");
                    }
                    return list;
                }
            } catch (Exception e) {
                e.getMessage();
                HashMap<String, String> map = new HashMap<>();
                map.put("response", rootJson.toString());
                map.put("error", e.getMessage());
                StatisticsReporter.onLabelEvent("feed_detail_request_erro", "", map);
            }
            return null;
        }

        @Override
        public Call<ResponseBody> getResponseBodyCall(int pageIndex, int offset) {
            // The request body is a one-field JSON object carrying infoId. pageIndex and offset
            // are not used.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("infoId", infoId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());

            return ApiClient.getInstance().api.fetchDetail(requestBody);
        }

        @Override
        public void refreshUI(int pageIndex, int totalPage, int totalCount) {
            // Binds only when parsing produced an entry with data. The recommendation request uses
            // title, taken from the key_title extra (the feed item's apkName).
            if (detailEntry != null &&
                    detailEntry.getData() != null) {

                if (recommendView != null) {
                    recommendView.loadRecommend(infoId, detailEntry.getData().getInfoType(), title, isNewRes, ifBackFeedList, clickFrom);
                }
                bindDetailViews();
            }
        }

    }

    /**
     * Only the first video of the entry is used. With no videos, nothing is bound and
     * showContentView is not called, so dataLoaded stays false and the share and like views stay
     * hidden.
     */
    void bindDetailViews() {
        List<FeedWyylDataEntry.DataBean.VideosBean> videos = detailEntry.getData().getVideos();
        if (videos != null && videos.size() > 0) {
            FeedWyylDataEntry.DataBean.VideosBean videosBean = videos.get(0);
            titleView.setText(detailEntry.getData().getTitle());
            timeView.setText(DateFormatter.format(detailEntry.getData().getPublishTime()));
            sourceView.setText(detailEntry.getData().getSource());

            // For example, with a screen width of 1080, a ratio of 0.5 gives 540, which is below
            // 607.5 and is raised to 607. A ratio of 1.0 gives 1080, above 864, and is cut to 864.
            // A ratio of 0 gives 0 and takes the 607 default.
            int screenWidth = ScreenUtils.getScreenWidth(this);

            double heightWidthRatio = videosBean.getHeightWidthRatio();
            int mVideoHeight = (int) (screenWidth * heightWidthRatio);

            // 视频高度限制在屏幕宽度的0.5625到0.8倍之间
            if (mVideoHeight != 0) {
                if (mVideoHeight < screenWidth * 0.5625) {
                    mVideoHeight = (int) (screenWidth * 0.5625);
                } else if (mVideoHeight > screenWidth * 0.8) {
                    mVideoHeight = (int) (screenWidth * 0.8);
                }
            } else {
                mVideoHeight = (int) (screenWidth * 0.5625);
            }

            FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(screenWidth, mVideoHeight);
            FrameLayout.LayoutParams controlParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // A new player is built and added on each call, with its controls filling the player's
            // frame.
            videoView = new VideoPlayerView(FeedVideoDetailActivity.this, videoParams, controlParams);
            videoContainer.addView(videoView, videoParams);
            videoView.setVideoSize(screenWidth, mVideoHeight);
            videoView.setVideoUrl(videosBean.getVideoPlayerUrl(), true);
            videoView.setShowDanmuBtn(false);
            videoView.start();

            // Called only after the player is in place, so the share and like gates open once
            // content exists.
            showContentView();

        }
    }


    @Override
    public BaseListLoader createDataLoader() {
        // isNewRes has been read from the intent before super.onCreate, so it is already set when
        // this runs.
        if (isNewRes) {
            return new ApiDetailLoader(false);
        } else {
            return new DetailPageLoader(false, false);
        }
    }

    @Override
    public void onBackPressed() {
        // If the player consumes the back press, nothing else happens. Otherwise the feed list may
        // be opened before the default back handling closes the page.
        if (videoView != null && videoView.handleBackPressed()) {
            return;
        }
        if (ifBackFeedList) {
            FeedNavigator.openFeedList(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }

        // Coming back from the report page allows another report tap.
        canReport = true;
        try {
            // Each resume registers a fresh receiver, and onPause unregisters the one stored here.
            // Any exception during registration is ignored.
            userInfoReceiver = new UserInfoReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_refresh_user_info_state");
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(userInfoReceiver, filter);
            //注册接受用户登陆通知,根据登陆状态判断是否显示分享
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // After each pause the counter holds this page's total playing time so far, because
        // watchTime accumulates across the whole visit.
        DurationCounter.resetDuration();
        DurationCounter.addDuration(watchTime);
        if (videoView != null) {
            videoView.pause();
        }
        try {
            if (userInfoReceiver != null) {
                LocalBroadcastManager.getInstance(this)
                        .unregisterReceiver(userInfoReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reacts only when both the action and the "reason" extra match. After a login on a page that
     * is not a feed top, it requests share info if none with a URL is held yet, then refreshes the
     * share and like views.
     */
    class UserInfoReceiver extends BroadcastReceiver {
        private UserInfoReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.isEqual("action_refresh_user_info_state", intent.getAction())
                    && StringUtils.isEqual("reason_refresh_user_info_state", intent.getStringExtra("reason"))) {
                //用户登陆成功后,判断新资讯是否显示分享
                if (UserManager.getInstance().isLoggedIn() && !isFeedTop) {
                    if (shareEntry == null || shareEntry.getData() == null || TextUtils.isEmpty(shareEntry.getData().getShareurl())) {
                        dataCall = FeedShareHelper.fetchFeedShareInfo(new FeedShareHelper.ShareCallback() {
                            @Override
                            public void onShareLoaded(FeedShareEntry shareEntryTemp) {
                                shareEntry = shareEntryTemp;
                                showShareView();
                                showLikeViews();
                            }

                            @Override
                            public void onShareEmpty() {
                                dataCall = null;
                                hideShareView();
                                showLikeViews();
                            }
                        }, feedItem, "");
                    }
                }
            }
        }
    }

    @Override
    public View createContentView() {
        // Inflated with no parent, so the layout's root parameters come from wherever the base
        // class attaches it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_feed_video_player, null);

        // Looked up on the activity rather than on the inflated view, so the back button has to
        // exist in the activity's own layout.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ifBackFeedList) {
                    FeedNavigator.openFeedList(v.getContext());
                }
                finish();
            }
        });
        videoContainer = (FrameLayout) contentView.findViewById(R.id.viedoContainer);

        recommendView = (FeedWyylRecommendView) contentView.findViewById(R.id.recyclerview);
        recommendTop = contentView.findViewById(R.id.recommend_top);
        divider = contentView.findViewById(R.id.line);
        spaceView = contentView.findViewById(R.id.space_view);
        bottomShareView = (FeedBottomShareView) contentView.findViewById(R.id.bottom_share_view);

        bottomShareView.setShareClickListener(new FeedBottomShareView.ShareClickListener() {
            @Override
            public void onShareClick() {
                FeedShareHelper.fetchFeedShareInfo(null, feedItem, "share");
            }
        });

        titleView = (TextView) contentView.findViewById(R.id.video_title);
        timeView = (TextView) contentView.findViewById(R.id.video_time);
        sourceView = (TextView) contentView.findViewById(R.id.video_source);
        bottomLikeView = (FeedBottomLikeView) contentView.findViewById(R.id.bottom_like_view);
        midLikeView = (FeedMidLikeView) contentView.findViewById(R.id.mid_like_view);

        // Runs after every view field above is assigned, because switchFullScreen touches divider,
        // spaceView and both like views. Leaving fullscreen here only clears flags and shows the
        // title bar, because the share and like show methods wait for dataLoaded.
        switchFullScreen(false, false);
        // titleBar comes from the base class and may be absent, hence the null check.
        if (titleBar != null) {
            titleBar.reportTitleDisplay("feed_detail_page");
        }
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedState) {
        // The extras are copied before super.onCreate so that createDataLoader and
        // createContentView see them if the base class calls them there.
        Intent intent = getIntent();

        context = this;
        if (intent != null) {
            infoId = intent.getStringExtra("key_infoid");
            producer = intent.getStringExtra("key_producer");
            recId = intent.getStringExtra("key_recId");
            clickFrom = intent.getStringExtra("local_click_from");
            isFeedTop = intent.getBooleanExtra("key_is_feed_top", false);
            isNewRes = intent.getBooleanExtra("key_is_new_res", false);
            if (intent.hasExtra("key_feed_item")) {
                feedItem = (FeedHelper.FeedItem) intent.getSerializableExtra("key_feed_item");
                // The feed item's if_back_feed_list flag decides back navigation, and this line
                // dereferences the deserialized item.
                ifBackFeedList = feedItem.if_back_feed_list;
            }
            infoType = intent.getStringExtra("key_feed_info_type");
            title = intent.getStringExtra("key_title");//用于资讯内容，页面曝光埋点中的category字段
        }
        super.onCreate(savedState);
        // The time is taken after the base creation, so cost measures from here to onDestroy.
        startTime = System.currentTimeMillis();
        setChannel_type("feed_flow");
        setShowReadFloatWindow(true);
    }


    @Override
    public HashMap<String, String> getParams_2() {
        // Supplies the entry source for the base class's reporting. The value is null if the extra
        // was absent.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("local_click_from", clickFrom);
        return hashMap;
    }

    @Override
    public void putExtraInfo(boolean isReport, HashMap<String, String> hashMap) {
        if (hashMap != null && !isReport) {
            int max_d = 0;
            int current_d = 0;
            double progress = 0;

            if (videoView != null) {
                current_d = videoView.currentPosition;
                max_d = videoView.duration;
                if (max_d != 0) {
                    progress = current_d * 1.0 / max_d;
                }
                // BigDecimal(double) takes the exact binary value, and setScale then rounds it
                // half-up to two decimal places.
                BigDecimal progressDecimal = new BigDecimal(progress);
                progress = progressDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            } else {
                // Records that no player was built, which also means bindDetailViews never ran.
                hashMap.put("videoPlayerIsLoaded", "false");
            }
            if (detailEntry == null || detailEntry.getData() == null) {
                hashMap.put("content_is_empty", "true");
            }
            hashMap.put("max_d", max_d + "");
            hashMap.put("current_d", current_d + "");
            hashMap.put("progress", progress + "");
            try {
                // Added as "true" or "false". A failing check leaves the key out.
                hashMap.put("networkEnable", NetworkUtils.isNetworkAvailable(AppBoxApplication.getHostContext()) + "");
            } catch (Exception e) {
            }
        }

        // The feed identifiers are added in both reporting modes whenever a feed item was passed
        // in.
        if (feedItem != null) {
            hashMap.put("rec_id", feedItem.feed_id);
            hashMap.put("feed_title", feedItem.title);
            hashMap.put("info_id", infoId);
            hashMap.put("category", title);//title在这里用于埋点
            hashMap.put("info_type", infoType);
            if (StringUtils.isNotBlank(feedItem.ll_sid)) {
                hashMap.put("ll_sid", feedItem.ll_sid);
            }
        }
    }

    /**
     * 切换全屏，全屏时隐藏标题栏与分享、点赞区域
     *
     * @param fullscreen 是否全屏
     * @return 总是返回true
     */
    @Keep
    @Override
    public final boolean switchFullScreen(boolean fullscreen, boolean reMeasurement) {
        // The current flags are read first so the OR and AND-NOT below change only the six listed
        // flags. Entering fullscreen hides every share and like view, and leaving it calls the
        // gated show methods, so those views come back only when their own conditions still hold.
        int visibility = getWindow().getDecorView().getSystemUiVisibility();

        if (fullscreen) {
            getWindow().getDecorView().setSystemUiVisibility(
                    visibility
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            setTitleBarVisibility(false);
            hideShareView();
            divider.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);
            bottomLikeView.setVisibility(View.GONE);
            midLikeView.setVisibility(View.GONE);

        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    visibility
                            & ~View.SYSTEM_UI_FLAG_FULLSCREEN
                            & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            & ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            setTitleBarVisibility(true);
            showShareView();
            showLikeViews();
        }
        // The return value is true in every case.
        return true;
    }

    @Override
    public String getPageId() {
        // Fixed page identifier for this activity, reported no matter which subclass was launched.
        return "p_feed_native_video_detail";
    }

    @Override
    public View getNoDataView() {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancels the pending share request, removes any posted runnable from showContentView, and
        // stops the watch timer before the feed item is reported.
        super.onDestroy();

        if (dataCall != null) {
            dataCall.cancel();
        }

        // Only entries whose clickFrom contains "collect" or "like" end the reading reward here.
        if (clickFrom.contains("collect") || clickFrom.contains("like")) {
            RewardManager.stopRead(true);
        }
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }

        if (feedItem != null) {

            // Cost is the time in milliseconds from onCreate to destruction.
            if (startTime != 0) {
                feedItem.cost = System.currentTimeMillis() - startTime;
            }
            try {
                // 通过反射读取播放器控制器中的时长与播放进度
                Field mVideoController = videoView.getClass().getSuperclass().getDeclaredField("videoController");
                mVideoController.setAccessible(true);
                VideoController videoController = (VideoController) mVideoController.get(videoView);
                Field mControllerListener = videoController.getClass().getDeclaredField("controllerListener");
                mControllerListener.setAccessible(true);
                VideoController.ControllerListener controllerListener = (VideoController.ControllerListener) mControllerListener.get(videoController);
                if (controllerListener != null) {
                    int duration = controllerListener.getDuration();
                    int progress = 0;
                    double value = 0;
                    if (duration == 0) {
                        value = 0.0;
                    } else {
                        progress = controllerListener.getCurrentPosition();
                        value = progress * 1.0 / duration;
                    }

                    BigDecimal b = new BigDecimal(value);
                    value = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    feedItem.process = value;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The feed item, now carrying cost and process, is serialized and sent as a news event
            // of type 2.
            String rs = FeedHelper.FeedItem.toString(feedItem);
            DynamicFeedLoader.getInstance().trackNewsEvent(AppBoxApplication.getHostContext(), rs, 2);
        }
    }

    public void showContentView() {
        // Set before the posted runnable runs, so the show methods it calls pass their dataLoaded
        // check.
        dataLoaded = true;
        // A zero delay still defers the work to a later main-loop pass, after the current binding
        // finishes. onDestroy removes it if the page dies first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recommendView != null) {
                    recommendView.setVisibility(View.VISIBLE);
                    if (!isFeedTop) {
                        recommendTop.setVisibility(View.VISIBLE);
                        showShareView();
                        showLikeViews();
                    }
                }
            }
        }, 0);

        if (timer == null) {
            // Created once per page. Integer.MAX_VALUE milliseconds (about 24.8 days) with
            // one-second ticks makes it effectively run until onDestroy cancels it.
            timer = new TickTimer(new WeakReference<>(this), Integer.MAX_VALUE, 1000);
            timer.start();
        }
    }

    /**
     * Set only by showContentView. Until then showShareView and showLikeViews change nothing.
     */
    boolean dataLoaded = false;

    final void showShareView() {
        // All conditions must hold: content bound, a share response with code 1 and data, and the
        // feed switch equal to "1". Otherwise the views keep their current visibility.
        if (dataLoaded && shareEntry != null && shareEntry.getCode() == 1 && shareEntry.getData() != null
                && AppConfig2.feedSwitch.equals("1")) {
            divider.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.VISIBLE);
            bottomShareView.setVisibility(View.VISIBLE);
            bottomShareView.bindData(this, shareEntry.getData(), detailEntry);
            FeedShareHelper.showRewardGuide(this, bottomShareView.shareView, shareEntry);
        }
    }

    final void hideShareView() {
        // Hides the divider and spacer too, which showLikeViews also shows, so a later
        // showLikeViews call can bring those two back.
        divider.setVisibility(View.GONE);
        spaceView.setVisibility(View.GONE);
        bottomShareView.setVisibility(View.GONE);
    }

    final void showLikeViews() {
        // Requires bound content, a clickFrom containing "home" or "recommend", the feed switch
        // set to "1", and a non-zero like count. The last check also means an entry with 0 likes
        // shows neither like view.
        if (dataLoaded && (clickFrom.contains("home") || clickFrom.contains("recommend"))
                && AppConfig2.feedSwitch.equals("1") && likeCount != 0) {
            //从首页或推荐进入，且开关打开、点赞总数不为0时才展示
            if (shareEntry != null && shareEntry.getCode() == 1 && shareEntry.getData() != null) {
                // The final flag tells the view whether real share data is attached. Without it,
                // an empty DataBean is bound instead.
                bottomLikeView.bindData(this, shareEntry.getData(), detailEntry, isCollected, isLiked, true);
            } else {
                bottomLikeView.bindData(this, new FeedShareEntry.DataBean(), detailEntry, isCollected, isLiked, false);
            }

            // A new listener replaces the old one on every call, so each share callback or
            // fullscreen exit rebinds it.
            bottomLikeView.setShareClickListener(new FeedBottomLikeView.LikeClickListener() {
                @Override
                public void onCollectClick() {
                    // Logged-out users are sent to login and nothing is sent to the server.
                    if (!UserManager.getInstance().isLoggedIn()) {//先调用登陆逻辑
                        context.startActivity(AppBoxLoginActivity.newIntent(context));
                    } else {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("infoId", infoId);
                        hashMap.put("ll_sid", feedItem.ll_sid);
                        hashMap.put("title", feedItem.title);
                        // Reports the requested state: "1" when the item is not yet collected, "0"
                        // when it is.
                        hashMap.put("is_collect", isCollected ? "0" : "1");
                        hashMap.put("local_click_from", clickFrom);
                        EventTracker.onEvent("feed_collect", hashMap);
                        // Requests the opposite of the current state. Only a reply with code 1
                        // flips isCollected and updates both like views, and a missing code counts
                        // as 0, so the state stays as it was.
                        ApiClient.getInstance().api.collectInfo(infoId, isCollected ? 0 : 1).enqueue(new ResponseCallback() {
                            @Override
                            public void OnSucceed(String result) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    if (json.optInt("code", 0) == 1) {
                                        String showMsg = isCollected ? "取消收藏" : "收藏成功";
                                        ToastUtils.show(AppBoxApplication.getHostContext(), showMsg, Toast.LENGTH_SHORT);
                                        isCollected = !isCollected;
                                        midLikeView.setCollectViewStatus(isCollected);
                                        bottomLikeView.setCollectViewStatus(isCollected);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void OnFailed(int errorCode, String msg) {
                                ToastUtils.show(AppBoxApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                            }
                        });
                    }
                }

                @Override
                public void onLikeClick() {
                    if (!UserManager.getInstance().isLoggedIn()) {//先调用登陆逻辑
                        context.startActivity(AppBoxLoginActivity.newIntent(context));
                    } else {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("infoId", infoId);
                        hashMap.put("ll_sid", feedItem.ll_sid);
                        hashMap.put("title", feedItem.title);
                        hashMap.put("is_like", isLiked ? "0" : "1");
                        hashMap.put("local_click_from", clickFrom);
                        EventTracker.onEvent("feed_like", hashMap);
                        // On code 1 the count changes locally instead of being reloaded. For
                        // example, 5 likes becomes 6 with isLiked true, and a second successful
                        // tap brings it back to 5.
                        ApiClient.getInstance().api.likeInfo(infoId, isLiked ? 0 : 1).enqueue(new ResponseCallback() {
                            @Override
                            public void OnSucceed(String result) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    if (json.optInt("code", 0) == 1) {
                                        String showMsg = isLiked ? "取消点赞" : "点赞成功";
                                        ToastUtils.show(AppBoxApplication.getHostContext(), showMsg, Toast.LENGTH_SHORT);
                                        if (isLiked) {
                                            likeCount--;
                                            isLiked = false;
                                        } else {
                                            likeCount++;
                                            isLiked = true;
                                        }
                                        // Both views are updated so the middle and bottom like
                                        // bars stay in step.
                                        midLikeView.setLikeCount(String.valueOf(likeCount));
                                        bottomLikeView.setLikeCount(String.valueOf(likeCount));
                                        midLikeView.setLikeViewStatus(isLiked);
                                        bottomLikeView.setLikeViewStatus(isLiked);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void OnFailed(int errorCode, String msg) {
                                ToastUtils.show(AppBoxApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                            }
                        });
                    }
                }

                @Override
                public void onShareClick() {

                }
            });
            // The count is pushed to both views before they are made visible.
            midLikeView.setLikeCount(String.valueOf(likeCount));
            bottomLikeView.setLikeCount(String.valueOf(likeCount));

            divider.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.VISIBLE);
            bottomLikeView.setVisibility(View.VISIBLE);
            midLikeView.setVisibility(View.VISIBLE);

            // The middle view takes its initial collect and like state from the fields, which
            // later responses keep up to date.
            midLikeView.bindStatus(isCollected, isLiked);
            midLikeView.setShareClickListener(new FeedMidLikeView.LikeClickListener() {
                @Override
                public void onReportClick() {
                    if (!UserManager.getInstance().isLoggedIn()) {//先调用登陆逻辑
                        context.startActivity(AppBoxLoginActivity.newIntent(context));
                    } else {
                        // Blocks repeated launches until onResume sets the flag again. reportUrl
                        // is whatever parseData stored.
                        if (canReport) {
                            canReport = false;
                            //这里跳转到X5的通用webview
                            X5WebViewActivity.startWebViewActivity(context, reportUrl, new X5WebViewActivity.StartPreCall() {
                                @Override
                                public void callIntent(Intent intent) {
                                    // Marks the web page's launch source through an extra set on
                                    // the intent before it starts.
                                    intent.putExtra("from", "feed_report");
                                }
                            });
                        }
                    }
                }

                // Same request and state handling as the bottom view's collect handler, and it
                // updates both views.
                @Override
                public void onCollectClick() {
                    if (!UserManager.getInstance().isLoggedIn()) {//先调用登陆逻辑
                        context.startActivity(AppBoxLoginActivity.newIntent(context));
                    } else {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("infoId", infoId);
                        hashMap.put("ll_sid", feedItem.ll_sid);
                        hashMap.put("title", feedItem.title);
                        hashMap.put("is_collect", isCollected ? "0" : "1");
                        hashMap.put("local_click_from", clickFrom);
                        EventTracker.onEvent("feed_collect", hashMap);
                        ApiClient.getInstance().api.collectInfo(infoId, isCollected ? 0 : 1).enqueue(new ResponseCallback() {
                            @Override
                            public void OnSucceed(String result) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    if (json.optInt("code", 0) == 1) {
                                        String showMsg = isCollected ? "取消收藏" : "收藏成功";
                                        ToastUtils.show(AppBoxApplication.getHostContext(), showMsg, Toast.LENGTH_SHORT);
                                        isCollected = !isCollected;
                                        midLikeView.setCollectViewStatus(isCollected);
                                        bottomLikeView.setCollectViewStatus(isCollected);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void OnFailed(int errorCode, String msg) {
                                ToastUtils.show(AppBoxApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                            }
                        });
                    }
                }

                // Same request and state handling as the bottom view's like handler, and it
                // updates both views.
                @Override
                public void onLikeClick() {
                    if (!UserManager.getInstance().isLoggedIn()) {//先调用登陆逻辑
                        context.startActivity(AppBoxLoginActivity.newIntent(context));
                    } else {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("infoId", infoId);
                        hashMap.put("ll_sid", feedItem.ll_sid);
                        hashMap.put("title", feedItem.title);
                        hashMap.put("is_like", isLiked ? "0" : "1");
                        hashMap.put("local_click_from", clickFrom);
                        EventTracker.onEvent("feed_like", hashMap);
                        ApiClient.getInstance().api.likeInfo(infoId, isLiked ? 0 : 1).enqueue(new ResponseCallback() {
                            @Override
                            public void OnSucceed(String result) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    if (json.optInt("code", 0) == 1) {
                                        String showMsg = isLiked ? "取消点赞" : "点赞成功";
                                        ToastUtils.show(AppBoxApplication.getHostContext(), showMsg, Toast.LENGTH_SHORT);
                                        if (isLiked) {
                                            likeCount--;
                                            isLiked = false;
                                        } else {
                                            likeCount++;
                                            isLiked = true;
                                        }
                                        midLikeView.setLikeCount(String.valueOf(likeCount));
                                        bottomLikeView.setLikeCount(String.valueOf(likeCount));
                                        midLikeView.setLikeViewStatus(isLiked);
                                        bottomLikeView.setLikeViewStatus(isLiked);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void OnFailed(int errorCode, String msg) {
                                ToastUtils.show(AppBoxApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * @description: isNewRes为false时使用的详情加载器，按infoId、producer、recId拼接详情地址请求数据
     */
    class DetailPageLoader extends BaseDataLoaderImpl<FeedWyylDataEntry> {
        /**
         * The flags are passed through unchanged, and createDataLoader passes false for both.
         */
        DetailPageLoader(boolean onlyCache, boolean noCache) {
            super(onlyCache, noCache);
        }

        @Override
        public BaseDataLoaderImpl.AdRefreshListener createRefreshListener() {
            // Supplies a listener that does nothing when the base class triggers an ad refresh.
            return new AdRefreshListener() {
                @Override
                public void onAdRefresh() {

                }
            };
        }

        @Override
        public List<FeedWyylDataEntry> fetchList(int page) {
            // The detail URL is built from the three intent values. HttpSender.send returns the
            // response text, and its callbacks only log errors and completion.
            String detailURl = ApiUrls.getWyylDetailUrl(AppBoxApplication.getHostContext(), infoId, producer, recId);
            String response = HttpSender.send(detailURl, GlobalConfig.getInstance().appKey, new HttpSender.HttpCallback() {
                @Override
                public void onError(int reason, String reasonDetail) {
                    FeedListBuilder.logRequestError("detail", reason, detailURl, reasonDetail);
                }

                @Override
                public void onComplete() {
                    FeedListBuilder.logRequestComplete("detail", detailURl);
                }
            });
            ApiUrls.logUrl("requestData", "response=" + response);
            try {
                // Unlike ApiDetailLoader, this path keeps the server publish time and does not
                // seed the like, collect or report fields.
                FeedWyylDataEntry entry = (FeedWyylDataEntry) JsonUtils.fromJson(response, new TypeReference<FeedWyylDataEntry>() {
                }.type);
                if (entry != null) {
                    detailEntry = entry;
                    List<FeedWyylDataEntry> list = new ArrayList<>();
                    list.add(entry);

                    // Feed-top pages never request share info on this path.
                    if (!isFeedTop) {
                        if (shareEntry == null || shareEntry.getData() == null || TextUtils.isEmpty(shareEntry.getData().getShareurl())) {
                            dataCall = FeedShareHelper.fetchFeedShareInfo(new FeedShareHelper.ShareCallback() {
                                @Override
                                public void onShareLoaded(FeedShareEntry shareEntryTemp) {
                                    shareEntry = shareEntryTemp;
                                    showShareView();
                                    showLikeViews();
                                }

                                @Override
                                public void onShareEmpty() {
                                    dataCall = null;
                                    hideShareView();
                                    showLikeViews();
                                }
                            }, feedItem, "");
                        }
                    }

                    return list;

                }
            } catch (Exception e) {
                // Failures are reported with the raw response only, and the method falls through
                // to return null.
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("response", response);
                StatisticsReporter.onLabelEvent("feed_detail_request_erro", "", hashMap);
            }
            return null;
        }


        @Override
        public void refreshUI(int pageIndex, int totalPage, int totalCount) {
            if (detailEntry != null &&
                    detailEntry.getData() != null) {
                if (recommendView != null) {
                    recommendView.loadRecommend(infoId, detailEntry.getData().getInfoType(), title, isNewRes, ifBackFeedList, clickFrom);
                }

                bindDetailViews();
            }
        }
    }

    /**
     * Holds the page only through a weak reference. Each tick adds 1000 ms to watchTime while the
     * player reports playing, so 90 playing ticks give 90000.
     */
    static class TickTimer extends CountDownTimer {
        private WeakReference<FeedVideoDetailActivity> activityRef;

        public TickTimer(WeakReference<FeedVideoDetailActivity> activityRef, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.activityRef = activityRef;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            FeedVideoDetailActivity activity = activityRef.get();
            // Does nothing once the page has been collected or while the player is not playing.
            if (activity != null && activity.videoView.isPlaying) {
                activity.watchTime += 1000;
            }
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Milliseconds of playing time, counted by TickTimer and passed to DurationCounter in onPause.
     */
    long watchTime = 0;

    /**
     * Static, so every instance and every call to startDetail share it. 0 sends the next launch to
     * Sub1, and 1 sends it to Sub2.
     */
    public static int detailPageToggle = 0;


    /**
     * Created with the looper of the constructing thread, which for an activity is the main
     * thread, so the posted runnable runs there.
     */
    private Handler handler = new Handler();

    /**
     * Stays null until the first showContentView and is cancelled in onDestroy.
     */
    private CountDownTimer timer;

}
