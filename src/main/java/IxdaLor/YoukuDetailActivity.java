/*
 * Shows the detail page for one Youku video and its related videos. startDetail launches one of
 * two subclass activities, alternating through the static useSub1 flag, and passes the type,
 * title, id and click source as extras. onCreate reads them, restores the normal system bars,
 * starts requestData and wires the related list. The asynchronous success callback turns the
 * response into a VideoInfo, fills the texts, hands the info to the player and refreshes the
 * related list, so the views and listeners bound there exist only after data arrives. onPause and
 * onResume pause and resume the player, and both back paths release all videos before finishing.
 */
package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.video.youkuvideogroup.YouKuVideoDetailEntry;
import c.l.a.video.youkuvideogroup.YoukuDetailActivitySub1;
import c.l.a.video.youkuvideogroup.YoukuDetailActivitySub2;
import c.l.a.video.youkuvideogroup.YoukuVideoGroupActivity;
import c.l.a.video.youkuvideogroup.YoukuVideoGroupPlayer;
import c.l.a.views.customviews.ProportionImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YoukuDetailActivity extends YoukuBaseActivity implements View.OnClickListener {
    /**
     * 视屏播放器
     */
    private YoukuVideoGroupPlayer videoPlayer;
    /**
     * 视屏详情
     */
    private YouKuVideoDetailEntry detailEntry;
    /**
     * 视屏标题
     */
    private TextView videoTitleView;
    /**
     * 视屏描述
     */
    private TextView videoDescView;
    /**
     * 点击type查看
     */
    private TextView positiveButton;
    private RecyclerView relatedList;
    private TextView titleView;
    private ProportionImageView coverView;
    private VideoInfo videoInfo;
    /**
     * 请求的视屏id
     */
    private String videoId = "";
    /**
     * 请求的视屏标题
     */
    private String videoTitle = "";
    /**
     * 请求的视屏类型
     */
    private String videoType = "";
    private List<YouKuVideoDetailEntry.DataBean.RelatedBean> relatedItems = new ArrayList<>();
    private RelatedAdapter relatedAdapter;
    private View recommendTop;
    /**
     * Shared by every detail screen in the process: 0 means the next startDetail opens Sub1, any
     * other value opens Sub2, and each call flips it. Three launches in a row open Sub1, Sub2,
     * Sub1, so consecutive launches alternate classes.
     */
    public static int useSub1 = 0;
    private String clickFrom;

    public static void startDetail(Context context, String videoType, String videoTitle, String videoId, String clickFrom) {
        Intent intent;
        if (useSub1 == 0) {
            intent = new Intent(context, YoukuDetailActivitySub1.class);
            useSub1 = 1;
        } else {
            intent = new Intent(context, YoukuDetailActivitySub2.class);
            useSub1 = 0;
        }
        // These extra keys must match the ones read in onCreate; a missing extra reads back as
        // null there.
        intent.putExtra("video_type", videoType);
        intent.putExtra("video_title", videoTitle);
        intent.putExtra("video_id", videoId);
        intent.putExtra("local_click_from", clickFrom);
        context.startActivity(intent);
    }

    @Override
    public View createContentView() {
        // Only the views used before data arrives are looked up here; the player and the open
        // buttons are found later in the success callback.
        View view = LayoutInflater.from(this).inflate(R.layout.video_youku_detail_layout, null);
        titleView = (TextView) view.findViewById(R.id.title);
        view.findViewById(R.id.back).setOnClickListener(this);
        videoTitleView = (TextView) view.findViewById(R.id.video_title);
        videoDescView = (TextView) view.findViewById(R.id.video_desc);
        relatedList = (RecyclerView) view.findViewById(R.id.recyclerview);
        recommendTop = view.findViewById(R.id.recommend_top);
        coverView = (ProportionImageView) view.findViewById(R.id.icon);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the current flags and clears only the fullscreen, immersive and hidden-navigation
        // bits, so the page lays out below visible status and navigation bars while all other
        // flags stay as they were.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE; // 布局位置不变
        uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // 粘贴式效果
        uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // 隐藏导航栏
        uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN; // 全屏模式
        uiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        startTime = System.currentTimeMillis();
        // The extras are read before requestData because the request uses videoId and the callback
        // uses videoTitle.
        videoTitle = getIntent().getStringExtra("video_title");
        videoType = getIntent().getStringExtra("video_type");
        videoId = getIntent().getStringExtra("video_id");
        clickFrom = getIntent().getStringExtra("local_click_from");
        requestData();
        relatedList.setHasFixedSize(true);
        relatedList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        relatedList.setLayoutManager(layoutManager);
        // The adapter is attached after requestData has been enqueued; the success callback calls
        // notifyDataSetChanged on relatedAdapter, so it relies on the response being delivered
        // after onCreate returns.
        relatedAdapter = new RelatedAdapter();
        relatedList.setAdapter(relatedAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // videoPlayer stays null until a successful response, so resuming before data arrives does
        // nothing.
        if(videoPlayer !=null) {
            // State 5 is the value onPause sets when it finds state 3. In that case playback
            // resumes through VideoConfig.goOnPlayOnResume, and any other state restarts with startVideo.
            if(videoPlayer.currentState == 5){
                VideoConfig.goOnPlayOnResume();
            }else{
                videoPlayer.startVideo();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(videoPlayer !=null) {
            // Only a playing player, state 3, is marked 5 and paused through VideoConfig; any
            // other state is left alone, and onResume will restart it with startVideo.
            if (videoPlayer.currentState == 3) {
                videoPlayer.setState(5);
                VideoConfig.goOnPlayOnPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases videos through VideoConfig when the screen is destroyed, in addition to the
        // release done on the back paths.
        VideoConfig.releaseAllVideos();
    }

    /**
     * 请求数据
     */
    public void requestData() {
        ApiClient.getInstance().api.getYoukuVideoDetail(videoId)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void OnFailed(int code, String error) {
                        // A network lost while the detail loaded shows the network error.
                        networkConnected = NetworkUtils.isNetworkConnected(YoukuDetailActivity.this);
                        refreshContentState();
                    }

                    @Override
                    public void OnSucceed(String result) {
                        // A null parse result or missing data returns early, leaving the page
                        // without texts, player or related list, and with videoPlayer and
                        // videoInfo still null.
                        detailEntry = (YouKuVideoDetailEntry) JsonUtils.fromJsonByType(result, new TypeReference<YouKuVideoDetailEntry>() {
                        }.type);
                        if (detailEntry == null || detailEntry.getData() == null) {
                            return;
                        }
                        // The id comes from the request, not the response, and videoTitle is the
                        // title passed in the intent; fromType is always youku_detail here.
                        videoInfo = new VideoInfo();
                        videoInfo.setVideoUrl(detailEntry.getData().getVideo_url());
                        videoInfo.setName(detailEntry.getData().getName());
                        videoInfo.setAndroidUrl(detailEntry.getData().getAndroid_url());
                        videoInfo.setPackageName(detailEntry.getData().getPackage_name());
                        videoInfo.setLUrlAndroid(detailEntry.getData().getL_url_android());
                        videoInfo.setId(videoId);
                        videoInfo.setDuration(detailEntry.getData().getDuration());
                        videoInfo.setTitle(detailEntry.getData().getTitle());
                        videoInfo.setAuthor(detailEntry.getData().getAuthor());
                        videoInfo.setThumbnail(detailEntry.getData().getThumbnail());
                        videoInfo.setFromType("youku_detail");
                        videoInfo.setVideoTitle(videoTitle);
                        if (detailEntry.getData().getRelated() != null) {
                            // Appends to the list the adapter reads; the adapter is only notified
                            // further down, and only when the list is non-empty.
                            relatedItems.addAll(detailEntry.getData().getRelated());
                        }
                        titleView.setText(videoTitle);
                        videoTitleView.setText(videoInfo.getName());
                        videoDescView.setText(videoInfo.getTitle());

                        // Looked up on the activity rather than on the inflated view. Listeners
                        // are attached only here, after videoInfo has been built, so onClick from
                        // these buttons never sees a null videoInfo.
                        videoPlayer = (YoukuVideoGroupPlayer) findViewById(R.id.JZVideoPlayerStandard);
                        positiveButton = (TextView) findViewById(R.id.tv_youku_positive);
                        Button btnPostive = (Button) findViewById(R.id.click_positive);
                        View ring = findViewById(R.id.ring);
                        btnPostive.setOnClickListener(YoukuDetailActivity.this);
                        videoPlayer.setIniteStatus(videoInfo);
                        positiveButton.setOnClickListener(YoukuDetailActivity.this);
                        // When there is a cover image, the ring is shown and the cover is loaded
                        // rounded with radius 8 and play_normal_icon as placeholder; with no
                        // cover, the ring is removed from layout.
                        if (detailEntry.getData().getL_cover() != null) {
                            ring.setVisibility(View.VISIBLE);
                            ImageLoader2.loadRoundedImage(coverView, detailEntry.getData().getL_cover(), 8, R.drawable.play_normal_icon);
                        } else {
                            ring.setVisibility(View.GONE);
                        }

                        // The heading and the list are made visible only when related videos
                        // exist; otherwise they keep the visibility set in the layout.
                        if (detailEntry.getData().getRelated() != null && detailEntry.getData().getRelated().size() > 0) {
                            recommendTop.setVisibility(View.VISIBLE);
                            relatedList.setVisibility(View.VISIBLE);
                            relatedAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Holds the time, title, source and image views of one recommend_view_item row.
     */
    class RelatedViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView titleView;
        TextView fromView;
        ImageView imageView;

        RelatedViewHolder(View views) {
            super(views);
            timeView = (TextView) views.findViewById(R.id.time);
            titleView = (TextView) views.findViewById(R.id.title);
            fromView = (TextView) views.findViewById(R.id.from_text);
            imageView = (ImageView) views.findViewById(R.id.image);
        }
    }

    /**
     * Reads relatedItems directly, so its count is the list size, and every change to that list
     * must be followed by a notify call.
     */
    class RelatedAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RelatedViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return inflateItemView(parent, type);
        }

        public RelatedViewHolder inflateItemView(ViewGroup parent, int type) {
            View view;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.recommend_view_item, parent, false);
            return new RelatedViewHolder(view);
        }

        public void bindItem(final RelatedViewHolder viewHolder, final int position) {
            StringBuffer time = new StringBuffer();
            // The fraction is dropped, and the text is minutes:seconds with seconds padded to two
            // digits. For example, 125.9 gives 125, shown as "2:05".
            int during_time = (int) relatedItems.get(position).getDuration();
            time.append(during_time / 60).append(":").append(during_time % 60 < 10 ? "0" : "").append(during_time % 60);
            viewHolder.timeView.setText(time.toString());
            viewHolder.titleView.setText(relatedItems.get(position).getTitle());
            viewHolder.fromView.setText(relatedItems.get(position).getAuthor());
            // A null thumbnail skips loading; otherwise feed_default_bg shows until the image has
            // loaded.
            if (relatedItems.get(position).getThumbnail() != null) {
                ImageLoader2.loadImage(viewHolder.imageView, relatedItems.get(position).getThumbnail(), R.drawable.feed_default_bg);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current detail is finished before the next one starts. The event records
                    // the item position as text, its short_id and the requested title as
                    // video_type. The new page gets click source video_detail, which does not
                    // contain home, so back from it opens YoukuVideoGroupActivity.
                    finish();
                    HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, "p_feed_entertainment_youku_detail", null, null, position + "");
                    params.put("_id", relatedItems.get(position).getShort_id());
                    params.put("video_type", videoTitle);
                    params.put("title", relatedItems.get(position).getTitle());
                    params.put("local_click_from", "video_youku_sourse_detail");
                    EventTracker.onEvent("u_click_to_youku_video_detail", params);
                    startDetail(viewHolder.itemView.getContext(), videoType, videoTitle, relatedItems.get(position).getShort_id(), "video_detail");
                }
            });
        }

        @Override
        public int getItemCount() {
            return relatedItems.size();
        }
    }

    /**
     * Both open controls report the open and then hand videoInfo to YoukuVideoUtils to open the
     * video. Back branches on clickFrom: a source containing home just releases videos and
     * finishes, and any other source first starts YoukuVideoGroupActivity so the user lands on the
     * group list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_positive:
            case R.id.tv_youku_positive:
                YoukuVideoUtils.reportOpenVideo(videoInfo);
                YoukuVideoUtils.openYoukuVideo(this, videoInfo);
                break;
            case R.id.back:
                if(clickFrom.contains("home")){
                    VideoConfig.releaseAllVideos();
                    finish();
                }else {
                    startActivity(new Intent(YoukuDetailActivity.this, YoukuVideoGroupActivity.class));
                    VideoConfig.releaseAllVideos();
                    finish();

                }
                break;
        }
    }

    @Override
    public String getPageId() {
        // The same id is passed to StatParamsBuilder when a related item is clicked.
        return "p_feed_entertainment_youku_detail";
    }

    @Override
    public HashMap<String, String> getParams_2() {
        // No extra page parameters for this screen.
        return null;
    }
    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then repeats the back button logic: release
        // videos, finish, and open the group list unless clickFrom contains home.
        super.onBackPressed();
        if(clickFrom.contains("home")){
            VideoConfig.releaseAllVideos();
            finish();
        }else {
            startActivity(new Intent(YoukuDetailActivity.this, YoukuVideoGroupActivity.class));
            VideoConfig.releaseAllVideos();
            finish();
        }
    }
}
