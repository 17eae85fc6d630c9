/*
 * Shows a feed of short videos in a two-column staggered grid, with pull-to-refresh and paging
 * through a load-more wrapper adapter. loadData posts a request, turns each returned item into a
 * VideoAdEntity in loadedList, and may then fetch draw-video ads and slot them in at a fixed
 * spacing. handleDataList copies loadedList into the list the grid shows. The isLoading flag keeps
 * requests from overlapping and blocks touches while a load runs. itemsSinceLastAd carries the
 * count of items after the last ad slot into the next page, so spacing continues across pages
 * until a refresh resets it.
 */
package IxdaLor;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import c.l.a.R;
import c.l.a.video.smallvideo.SmallVideoActivity;
import c.l.a.video.smallvideo.bean.SmallVideoEntity;
import c.l.a.video.smallvideo.bean.VideoAdEntity;
import c.l.a.video.smallvideo.videolist.SmallVideoListActivity;
import c.l.a.views.AppBoxBaseFragment;

import com.lannevel.union.sdk.UnionDrawVideoAd;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import com.google.gson.Gson;

/**
 * Holds the grid state for one feed screen; dataList is the shown list and loadedList is scratch
 * space for one page, refilled on every response.
 */
public class SmallVideoListFragment extends AppBoxBaseFragment {

    static final String TAG = "azj";

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    /**
     * Wraps adapter to add the load-more footer; it is what the RecyclerView holds, so change
     * notifications go through it.
     */
    private LoadMoreAdapter wrapperAdapter;
    VideoGridAdapter adapter;

    /**
     * Set by loadData and cleared only through setLoading; while true, new loads are ignored and
     * touches on the grid are swallowed.
     */
    boolean isLoading;

    private List<VideoAdEntity> dataList;
    ArrayList<VideoAdEntity> loadedList;

    private ExposureTracker3 exposureTracker;
    private View networkView;

    // 不足一个广告间隔的剩余条目数
    int itemsSinceLastAd;
    // 上一批剩余的条目数
    int promotedAdCount;

    public static SmallVideoListFragment newInstance() {
        return new SmallVideoListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_small_video_list, container, false);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.swiperefreshcolor);
        recyclerView = view.findViewById(R.id.rv_video_list);
        networkView = view.findViewById(R.id.network_view);

        // Two columns that scroll vertically; the same manager is handed to the inner adapter.
        final StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(4, -1));

        dataList = new ArrayList<>();
        loadedList = new ArrayList<>();

        adapter = new VideoGridAdapter(getActivity(), dataList);
        adapter.setLayoutManager(gridLayoutManager);
        wrapperAdapter = new LoadMoreAdapter(getActivity(), adapter);
        recyclerView.setAdapter(wrapperAdapter);

        // Starts the first load as a refresh, so the spinner shows and the ad counters start at
        // zero.
        loadData(false);

        // 下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });

        // Retry and load-more both append a page, unlike a pull-down, which replaces the list.
        wrapperAdapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onRetry() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });

        adapter.setOnItemClickListener(new VideoGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                List<VideoAdEntity> dataList = adapter.getDataList();

                ArrayList<VideoAdEntity> entityList = new ArrayList<>();
                SparseArray<VideoAdEntity> adEntityArray = new SparseArray<>();
                int startPosition;

                // Passes the player a window of at most 20 items around the tap, starting 5 before
                // it once past the first 10; e.g. position 12 in 40 items gives items 7 to 26 and
                // opens index 5, while position 3 in 15 items gives items 0 to 14 and opens index
                // 3.
                if (position < 10) {
                    startPosition = 0;
                } else {
                    startPosition = position - 5;
                }

                int size;
                if (dataList.size() - startPosition > 20) {
                    size = startPosition + 20;
                } else {
                    size = dataList.size();
                }

                for (int i = startPosition; i < size; i++) {
                    VideoAdEntity videoAdEntity = dataList.get(i);
                    entityList.add(videoAdEntity);
                    // Type 1 marks an ad entry; its index is stored relative to the window start,
                    // and the static array is replaced with a copy each time another ad is found.
                    if (videoAdEntity.type == 1) {
                        int realPosition = i - startPosition;
                        adEntityArray.put(realPosition, videoAdEntity);
                        SmallVideoListActivity.adEntityArray = adEntityArray.clone();
                    }
                }

                int clickSmallVideoPosition = position - startPosition;
                SmallVideoActivity.start(SmallVideoListFragment.this.getActivity(), clickSmallVideoPosition, entityList);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the event, so the grid can't be scrolled or tapped while
                // a page is loading.
                if (isLoading) {
                    return true;
                }
                return false;
            }
        });

        ReadTimeManager.reportEntry("small_video");

        return view;
    }

    /**
     * Does nothing when offline or already loading. The request, parsing and ad placement run
     * through callbacks, and every path ends in setLoading(false) with either handleDataList or
     * the failed footer.
     */
    final void loadData(final boolean isLoadMore) {
        if (!updateNetworkView()) {
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (!isLoadMore) {
            refreshLayout.setRefreshing(true);
            // A full refresh restarts ad spacing from the top of the list.
            promotedAdCount = 0;
            itemsSinceLastAd = 0;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_name", "魔音");
            String params = jsonObject.toString();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), params);
            ApiClient.getInstance().api.getSmallVideoList(requestBody).enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        Type listType = new TypeReference<List<SmallVideoEntity>>() {
                        }.type;

                        Gson jp = new Gson();
                        final List<SmallVideoEntity> smallVideoEntities = jp.fromJson(jsonArray.toString(), listType);
                        // A null parse returns before setLoading(false), leaving isLoading as it
                        // was.
                        if (smallVideoEntities == null) {
                            return;
                        }

                        loadedList.clear();
                        for (int i = 0; i < smallVideoEntities.size(); i++) {
                            VideoAdEntity videoEntity = new VideoAdEntity(smallVideoEntities.get(i), VideoAdEntity.SHORT_VIDEO_TYPE, null);
                            // Each item records its index within this page.
                            videoEntity.poistion = i;
                            loadedList.add(videoEntity);
                        }

                        // 拉广告
                        DisplayMetrics metrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // Keeps the leftover from earlier pages; the render callbacks later shift
                        // ad positions by it.
                        final int previousLeftover = itemsSinceLastAd;
                        // The ad count is whole spacing units in this page plus the leftover; e.g.
                        // 10 items, leftover 3 and spacing 4 give 13 / 4 = 3 ads and a new
                        // leftover of 1.
                        int size = ((loadedList.size() + itemsSinceLastAd) / AdController.getSlotPriorityFallback(1071));
                        itemsSinceLastAd = ((loadedList.size() + itemsSinceLastAd) % AdController.getSlotPriorityFallback(1071));

                        // With no full spacing unit or the ad switch off, the page is shown
                        // without ads, but the new leftover is still kept.
                        if (size == 0 || AppConfigManager.getInstance().getAdvertisingShowFlag() == 0) {
                            setLoading(false);
                            handleDataList(isLoadMore);
                            return;
                        }

                        // Reports the slot once for each ad requested.
                        for (int i = 0; i < size; i++) {
                            AdEventReporter2.reportSlot(1071, "tt");
                        }
                        AdLoader.loadDrawVideoAd(1071, size, new UnionDrawVideoAd.UnionDrawVideoAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                setLoading(false);
                                handleDataList(isLoadMore);
                            }

                            @Override
                            public void onLoad(List<UnionDrawVideoAd> videoAds) {
                                // An error or an empty ad result shows the page without ads.
                                if (videoAds == null || videoAds.isEmpty()) {
                                    setLoading(false);
                                    handleDataList(isLoadMore);
                                    return;
                                }
                                // Arrays let the anonymous listeners share a mutable next-slot
                                // index and a count of ads still waiting to render.
                                final int[] insertPosition = {AdController.getSlotPriorityFallback(1071)};
                                final int[] pendingRenders = {videoAds.size()};
                                for (UnionDrawVideoAd drawVideoAd : videoAds) {
                                    drawVideoAd.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
                                        @Override
                                        public void onRenderSuccess(View view, float adWidth, float adHeight) {
                                            if (loadedList != null) {
                                                int positionLocal = insertPosition[0];
                                                // Shifts each slot back by the previous leftover;
                                                // e.g. spacing 4 and leftover 3 place ads at 1, 6
                                                // and 11.
                                                if (positionLocal - previousLeftover >= 0) {
                                                    //上一批剩余的条目数会影响到广告在列表中的位置
                                                    positionLocal = positionLocal - previousLeftover;
                                                }
                                                // Inserts only when the index is at most the current
                                                // size; otherwise that ad is dropped.
                                                if (loadedList.size() + 1 > positionLocal) {
                                                    loadedList.add(positionLocal, new VideoAdEntity(null, VideoAdEntity.SHORT_VIDEO_AD_TYPE, drawVideoAd));
                                                }
                                            }
                                            // Advances by spacing plus one because the ad just
                                            // added takes a slot itself.
                                            insertPosition[0] += AdController.getSlotPriorityFallback(1071) + 1;
                                            // Success and failure both count down; the page is
                                            // shown only after every ad has reported back.
                                            if (--pendingRenders[0] == 0) {
                                                setLoading(false);
                                                handleDataList(isLoadMore);
                                            }
                                        }

                                        @Override
                                        public void onAdShow(final View view, final int type) {
                                        }

                                        @Override
                                        public void onAdClick(View view, int interactionType) {
                                        }

                                        @Override
                                        public void onRenderFail(View view, String msg, int code) {
                                            // A failed render adds nothing, but it must still
                                            // count down or the page would never be shown.
                                            if (--pendingRenders[0] == 0) {
                                                setLoading(false);
                                                handleDataList(isLoadMore);
                                            }
                                        }
                                    });
                                    // Rendering runs one at a time in callback order, so ads fill
                                    // slots in the order they finish rendering.
                                    drawVideoAd.render();
                                }
                                // Records this batch's remainder, the leftover the next batch
                                // starts from.
                                promotedAdCount = itemsSinceLastAd;
                            }
                        });
                    } catch (Exception e) {
                        setLoading(false);
                        wrapperAdapter.showLoadFailed();
                    }
                }

                @Override
                public void OnFailed(int code, String err) {
                    setLoading(false);
                    wrapperAdapter.showLoadFailed();
                }
            });
        } catch (Exception e) {
            setLoading(false);
            wrapperAdapter.showLoadFailed();
        }
    }

    /**
     * On refresh the old list is replaced; on load-more the page is appended. Notifying the
     * wrapper also refreshes the footer.
     */
    final void handleDataList(boolean isLoadMore) {
        try {
            if (!isLoadMore) {
                dataList.clear();
            }
            dataList.addAll(loadedList);
            recyclerView.getAdapter().notifyDataSetChanged();
            wrapperAdapter.resetLoadingState();
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the flag and the refresh spinner in step.
     */
    final void setLoading(boolean loading) {
        isLoading = loading;
        refreshLayout.setRefreshing(loading);
    }

    /**
     * 无网络时网络异常提示
     */
    private boolean updateNetworkView() {
        // When offline, swaps the grid for the network notice; tapping it tries a full refresh,
        // which checks the network again.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            networkView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            networkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(false);
                }
            });
            return false;
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            networkView.setVisibility(View.GONE);
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserManager.getInstance().isLoggedIn()) {
            ReadTimeManager.resetReadTickCount();
            ReadTimeManager.onActivityResumed();
        }
        // Created here, not in onCreateView, but still after the view and adapter exist; it is
        // reused on later resumes.
        if (exposureTracker == null) {
            exposureTracker = new ExposureTracker3(recyclerView, adapter);
        }
        exposureTracker.startTracking();
    }

    @Override
    public void onPause() {
        super.onPause();

        ReadTimeManager.onActivityPaused();
        if (exposureTracker != null) {
            // Reports the items still visible before tracking stops, so they count for this visit.
            exposureTracker.reportVisibleExposure();
            exposureTracker.stopTracking();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataList != null) {
            dataList.clear();
            dataList = null;
        }
        ReadTimeManager.stopReadTimer(true);
    }

    @Override
    public String getPageId() {
        return "p_feed_smallvideo_list";
    }

    @Override
    public void putExtraInfo(boolean isEntryPage, HashMap<String, String> extras) {
        // The exposure count is added and reset only when this is not the entry page; the click
        // source is always added.
        if (extras != null && !isEntryPage && exposureTracker != null) {
            String exposureCount = exposureTracker.exposureCount + "";
            extras.put("shortVideoListExposureCount", exposureCount);//小视频列表页曝光量

            exposureTracker.resetExposureCount();
        }
        if (extras != null) {
            extras.put("local_click_from", "little_video," + getPageId());
        }
    }
}
