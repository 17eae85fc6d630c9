/*
 * Shows a paged feed of video items in a vertical list with autoplay, exposure tracking and
 * leave-time reporting. The data loader is created before the adapter, which reads its items from
 * the loader. The loader posts page and count as JSON, parses the code/msg/data reply into
 * YoukuData items and refreshes the adapter. A scroll listener starts the first fully visible
 * player once scrolling stops, and a detach listener releases the playing video when its row
 * leaves the window. onPause reports visible exposures and leave events for items keyed in
 * YoukuStatistics.commonParams, then clears that map.
 */
package IxdaLor;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.video.youkuvideo.YoukuData;
import c.l.a.video.youkuvideo.YoukuVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import com.google.gson.reflect.TypeToken;

public class YoukuVideoListFragment extends
        BaseListFragment {

    VideoListDataLoader dataSource;
    /**
     * Holds an adapter position to rebind on the next resume while the page is visible; -1 means
     * none is pending.
     */
    private int pendingNotifyPosition = -1;
    private int pageSize = 20;
    private YoukuVideoAdapter videoAdapter;
    private YoukuExposureTracker exposureTracker;

    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView) {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(manager);

        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new AutoPlayScrollListener());
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) { }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    // Release the current video when its view leaves the window, unless it is fullscreen
                    VideoConfig jzvd = view.findViewById(R.id.videoplayer);
                    // Only the row whose player holds the current source triggers a release, and
                    // only outside screen mode 2.
                    if (jzvd != null && VideoPlayerUtils.containsDataSource(jzvd.dataSourceObjects, VideoMediaManager.getCurrentDataSource())
                            && VideoPlayerManager.getInstance().currentScreen != 2) {
                        VideoConfig.releaseAllVideos();
                    }
                }
            });
        }

        // The tracker is built once and gets videoAdapter as it is at this point, so
        // onCreateAdapter must already have run for the tracker to see the adapter. startTracking
        // here and in onResume is paired with stopTracking in onPause.
        if (exposureTracker == null) {
            exposureTracker = new YoukuExposureTracker(recyclerView, videoAdapter);
        }

        exposureTracker.startTracking();
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        // The loader must exist before onCreateAdapter, which passes dataSource to the adapter.
        // Here caching is off, paging is on, and each page holds 20 items.
        dataSource = new VideoListDataLoader(false, true, pageSize);
        return dataSource;
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        videoAdapter = new YoukuVideoAdapter(getContext(), dataSource);
        return videoAdapter;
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
    public void addTopView(RelativeLayout layout) {
        super.addTopView(layout);
        shapeAwaysShow = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != exposureTracker) {
            // report current exposure
            exposureTracker.reportVisibleItems();

            exposureTracker.stopTracking();
        }

        // Leave events go out only for items whose vid is a key in commonParams, and a null or
        // empty map ends onPause early. The map is cleared afterwards, so the next pause does not
        // report the same views again.
        if (null != mBaseCommonDataLoader && mBaseCommonDataLoader.getData() != null) {
            ArrayList<YoukuData> dataList = (ArrayList<YoukuData>) mBaseCommonDataLoader.getData();
            if (YoukuStatistics.commonParams == null || YoukuStatistics.commonParams.size() == 0) {
                return;
            }
            if (null != dataList && dataList != null) {
                for (YoukuData youkuData : dataList) {
                    String vid = youkuData.getVid();
                    if (YoukuStatistics.commonParams.containsKey(vid)) {
                        HashMap<String, String> params = new HashMap<>();
                        // Both times are sent as strings built by concatenation.
                        params.put("videotime", "" + youkuData.videoTime);
                        params.put("viewtime", "" + youkuData.viewTime);
                        YoukuStatistics.reportVideoEvent("b_leave_youkuvideo", youkuData, params);
                    }
                }
                if (YoukuStatistics.commonParams != null && YoukuStatistics.commonParams.size() > 0) {
                    YoukuStatistics.commonParams.clear();
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // commonParams is static, so nulling it makes later onPause calls return early until
        // something sets it again.
        YoukuStatistics.commonParams = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs only when the page is visible. It marks the feed as user-visible, rebinds any
        // pending row once and then clears the pending mark.
        if (getUserVisibleHint()) {
            NewsFeedFragment.userVisible = true;
            if (pendingNotifyPosition != -1 &&
                    mAdapter != null) {
                mAdapter.notifyItemChanged(pendingNotifyPosition);
                pendingNotifyPosition = -1;
            }
        }

        // Tracking restarts on every resume, after onPause stopped it.
        if (exposureTracker != null) {
            exposureTracker.startTracking();
        }
    }

    @Override
    public boolean supportLoadMore() {
        return true;
    }

    class VideoListDataLoader extends PagedListLoader<YoukuData> {

        public VideoListDataLoader(boolean hasCache, boolean supportPageLoad, int pageSize) {
            super(hasCache, supportPageLoad, pageSize);
        }

        @Override
        public List<YoukuData> parseData(JSONObject jsonObject) {
            List<YoukuData> commonDataList = null;
            String response = jsonObject.toString();
            // A code of 1 means success, and data is parsed as a JSON array of items; a null or
            // empty list also shows the no-more-data toast. Any other code shows msg and returns
            // null.
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            String data = jsonObject.optString("data");
            if (code == 1) {
                commonDataList = (List<YoukuData>) JsonUtils.fromJson(data, new TypeToken<List<YoukuData>>() {
                }.getType());
                if (commonDataList == null || commonDataList.size() == 0) {
                    ToastUtils.showToast(AppBoxApplication.getHostContext(), R.string.no_more_data, 0);
                }

            } else {
                ToastUtils.showToast(AppBoxApplication.getHostContext(), msg, 0);
            }
            return commonDataList;
        }


        @Override
        public void onFailureData(int statusCode, String errorMsg) {
            // Every failure shows the same retry toast; the status and message are ignored.
            ToastUtils.showToast(AppBoxApplication.getHostContext(), "请重试!", 0);
        }


        @Override
        public Call<ResponseBody> getResponseBodyCall(int page, int count) {
            try {
                // The body is e.g. {"page":2,"count":20}. A JSONException makes the method return
                // null.
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("page", page);
                jsonBody.put("count", count);

                String jsonStr = jsonBody.toString();
                Log.d("YoukuVideoListFragment", "getResponseBodyCall: " + jsonStr);
                MediaType JSON = MediaType.parse("application/json;charset=utf-8");
                RequestBody body = RequestBody.create(JSON, jsonStr);
                return ApiClient.getInstance().api.postRequest(body);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void refreshUI(int mode, int addCount, int total) {
            // The whole list is redrawn on every load. In mode 2 with new items, a tip also shows
            // the count, e.g. 5 new items formats "5" into refresh_addCount_tips.
            mAdapter.notifyDataSetChanged();
            if (mode == 2 && addCount > 0) {
                String tip = String.format(getString(R.string.refresh_addCount_tips),
                        addCount+"");
                showDataNumTips(getActivity(), tip);
            }
        }

    }

    /**
     * Tracks the visible range while scrolling and, once scrolling stops, starts the first child
     * whose player is fully on screen.
     */
    static class AutoPlayScrollListener extends RecyclerView.OnScrollListener {
        private int firstVisiblePos = 0;
        private int lastVisiblePos = 0;
        private int visibleCount = 0;

        enum AutoPlayTag {
            TAG_AUTO_PLAY_VIDEO,
            TAG_PAUSE_VIDEO
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Log.d("YoukuVideoListFragment", " SCROLL_STATE_IDLE");
                    AutoPlayTag tag = AutoPlayTag.TAG_AUTO_PLAY_VIDEO;
                    Log.d("YoukuVideoListFragment", " autoPlayVideo");
                    // visibleCount is 0 until the first onScrolled call. Positions 3..5 give
                    // visibleCount 3, so children 0 to 2 are checked. Indexes are child indexes
                    // in the RecyclerView, not adapter positions.
                    for (int i = 0; i < visibleCount; i++) {
                        Log.d("YoukuVideoListFragment", " autoPlayVideo" +i);

                        if(recyclerView==null||recyclerView.getChildAt(i)==null||recyclerView.getChildAt(i).findViewById(R.id.JZVideoPlayerStandard)==null){
                            continue;
                        }
                        YoukuVideoPlayer firstItemVideo = recyclerView.getChildAt(i).findViewById(R.id.JZVideoPlayerStandard);
                        Rect rect = new Rect();
                        // getLocalVisibleRect gives the visible part in the player's own
                        // coordinates, so top 0 with bottom equal to the height means neither edge
                        // is clipped.
                        firstItemVideo.getLocalVisibleRect(rect);
                        int height = firstItemVideo.getHeight();

                        // Only a fully visible player is handled
                        if(rect.top != 0 || rect.bottom != height) {
                            continue;
                        }

                        Log.d("YoukuVideoListFragment", " autoPlayVideo rect");
                        Log.d("YoukuVideoListFragment", "handleVideo: ");
                        switch (tag) {
                            case TAG_AUTO_PLAY_VIDEO:
                                // Start is skipped for states 3 and 1, so a player already in one
                                // of them is not restarted.
                                if (firstItemVideo.currentState != 3 &&
                                        firstItemVideo.currentState != 1) {
                                    firstItemVideo.startVideo();
                                }
                                break;
                            case TAG_PAUSE_VIDEO:
                                if (firstItemVideo.currentState != 5) {
                                    firstItemVideo.startButton.performClick();
                                }
                                break;
                        }
                        // Returning after the first fully visible player means at most one player
                        // is handled per idle event.
                        return;
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only a LinearLayoutManager updates the range, e.g. first 0 and last 1 give
            // visibleCount 2.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = ((LinearLayoutManager) layoutManager);
                firstVisiblePos = linearManager.findFirstVisibleItemPosition();
                lastVisiblePos = linearManager.findLastVisibleItemPosition();
                visibleCount = lastVisiblePos - firstVisiblePos + 1;
            }
        }
    }
}
