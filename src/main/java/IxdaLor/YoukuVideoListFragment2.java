/*
 * Shows a paged list of Youku video topics for one video type given in the arguments.
 * VideoListDataLoader fetches each page, and parseData flattens every topic into a title row
 * (view_type 1) followed by rows holding two videos each (view_type 2). VideoListAdapter reads
 * those items from the loader and picks a holder for each view type. An ExposureTracker, created
 * on the first onResume, is started when the page becomes visible or resumes, and is stopped with
 * an exposure report when the page is hidden or paused. getParams adds its count to the page
 * parameters and resets it.
 */
package IxdaLor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.gson.VideoListItem;
import c.l.a.video.youkuvideogroup.YoukuVideoEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import retrofit2.Call;

public class YoukuVideoListFragment2 extends BaseListFragment {

    private VideoListDataLoader loader;
    /**
     * 视屏类型 video_type
     */
    protected String videoType = "";
    /**
     * 视屏标题 video_type
     */
    private String videoTitle = "";
    /**
     * 频道类型
     */
    private String channelType;
    /**
     * 埋点对象
     */
    private ExposureTracker exposureTracker;
    /**
     * This can be called before onResume has created the tracker, hence the null checks; hiding
     * the page stops tracking and reports what was seen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (exposureTracker != null) {
                exposureTracker.startTracking();
            }
        } else {
            if (exposureTracker != null) {
                exposureTracker.stopTracking();
                exposureTracker.reportExposure(); //统计曝光次数
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whoever creates the fragment must set these argument keys; a null arguments bundle would
        // throw here.
        videoType = getArguments().getString("key_video_type");
        videoTitle = getArguments().getString("key_video_title");
        channelType = getArguments().getString("key_channel_type");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Created once, on the first resume, and then reused; later resumes only restart tracking.
        if (exposureTracker == null) {
            exposureTracker = new ExposureTracker(recyclerView, mAdapter);
        }
        exposureTracker.startTracking();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (exposureTracker != null) {
            exposureTracker.stopTracking();
            //上传埋点  统计曝光次数
            exposureTracker.reportExposure();
        }
    }

    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("video_type", videoType);
        // The count is read and then reset, so each getParams call reports only the exposures
        // counted since the previous call.
        if (exposureTracker != null) {
            params.put("videogroupExposureCount", exposureTracker.exposureCount + "");
            // 置空记录
            exposureTracker.resetExposureCount();
        }
        return params;
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView targetRecycler) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        targetRecycler.setLayoutManager(layoutManager);
    }

    @Override
    public void addTopView(RelativeLayout rl) {
        super.addTopView(rl);
        shapeAwaysShow = true;
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        // Receives the loader field, which is null until onCreateDataLoader has run; the adapter
        // methods check mBaseCommonDataLoader for null.
        return new VideoListAdapter(getActivity(), loader);
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        // Going by the constructor's parameter names: no page params, automatic load more, and a
        // page size of 8.
        loader = new VideoListDataLoader(false, true, 8);
        return loader;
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
    public View getNoDataView() {
        return null;
    }

    @Override
    public String getPageId() {
        return "p_feed_entertainment_youku";
    }


    public class VideoListAdapter extends BaseRecyclerAdapter<BaseViewHolder> {

        public VideoListAdapter(Context context, BaseListLoader baseCommonDataLoader) {
            super(context, baseCommonDataLoader);
        }

        /**
         * View type 1 gets the topic title holder with channelType, and type 2 gets the two-video
         * holder with videoType; any other type returns null. Every holder that is created gets
         * videoTitle as mFrom.
         */
        @Override
        public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder = null;
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_type_title, parent, false);
                viewHolder = new SuggestViewHolder(view, channelType);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_type_image_h_two_for_youku, parent, false);
                viewHolder = new YoukuTwoVideoViewHolder(view, videoType);
            }
            if (viewHolder != null) {
                viewHolder.mFrom = videoTitle;
            }
            return viewHolder;
        }

        @Override
        public void coverOnBindViewHolder(BaseViewHolder holder, int position) {
            if (mBaseCommonDataLoader != null ) {
                VideoListItem item = getItemAt(position);
                if(item !=null) {
                    holder.setUpView(item, position, this);
                }
            }
        }

        public VideoListItem getItemAt(int position) {
            if (mBaseCommonDataLoader == null) {
                return null;
            }
            VideoListItem item = null;
            // Returns null when the loader is missing, when the entry is null, or when the entry
            // is not a VideoListItem.
            if (mBaseCommonDataLoader.getData().get(position) != null
                    && mBaseCommonDataLoader.getData().get(position) instanceof VideoListItem) {
                item = (VideoListItem) mBaseCommonDataLoader.getData().get(position);
            }
            return item;
        }

        @Override
        public int coverGetItemViewType(int position) {
            // With no data the type is 0; otherwise it is the item's view_type, which parseData
            // sets to 1 or 2.
            if (mBaseCommonDataLoader !=null&&mBaseCommonDataLoader.getDataCount() != 0) {
                return getItemAt(position).view_type;
            } else {
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }
    }

    class VideoListDataLoader extends PagedListLoader<VideoListItem> {

        public VideoListDataLoader(boolean usePageParams, boolean autoLoadMore, int pageSize) {
            super(usePageParams, autoLoadMore, pageSize);
        }

        @Override
        public void onFailureData(int currentIndex, String errMsg) {
            // The toast shows only when the network is down and some data is already shown; with a
            // connection, or with an empty list, the failure is silent. It is posted to the
            // fragment's handler so it shows from that handler's thread.
            if (NetworkUtils.isNetworkConnected(AppBoxApplication.getHostContext()) ||
                    getDataCount() == 0) {
                return;
            }
            YoukuVideoListFragment2.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(getActivity(), getString(R.string.no_errow_network), Toast.LENGTH_SHORT);
                }
            });

        }

        @Override
        public void refreshUI(int totalCount, int startPosition, int loadCount) {
            // Refreshes the whole list, whatever range was loaded.
            YoukuVideoListFragment2.this.mAdapter.notifyDataSetChanged();
        }

        @Override
        public Call<ResponseBody> getResponseBodyCall(int page, int count) {
            // Sends the page number as text, a fixed "3" in place of the count argument, and
            // videoType.
            return ApiClient.getInstance().api.getYoukuVideoList(page + "", "3", videoType);

        }

        @Override
        public List<VideoListItem> parseData(JSONObject ret) {
            if (ret == null) {
                return null;
            }
            // Only code success is parsed; any other code, or a null object, returns null.
            String code = ret.optString("code");
            boolean hasMore = ret.optBoolean("has_more");
            if ("success".equals(code)) {
                YoukuVideoEntry entry = JsonUtils.fromJson(ret.toString(), YoukuVideoEntry.class);
                if (entry == null) {
                    return null;
                }
                List<YoukuVideoEntry.DataBean> dataBeans = entry.getData();
                // An empty last page ends paging through showNoMoreData, while an empty page with
                // has_more true returns an empty list.
                if (!hasMore && (dataBeans == null || dataBeans.size() == 0)) {
                    YoukuVideoListFragment2.this.showNoMoreData();
                    return null;
                }
                int size = dataBeans == null ? 0 : dataBeans.size();
                List<VideoListItem> items = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    YoukuVideoEntry.DataBean dataBean = dataBeans.get(i);
                    VideoListItem viewItem = new VideoListItem();
                    viewItem.view_type = 1;
                    viewItem.title = dataBean.getTopic_name();
                    viewItem.show_more = false;
                    viewItem.channel = dataBean.getChannel();
                    items.add(viewItem);
                    // Videos are paired, so with an odd count the last one gets no row. Five
                    // videos give two rows, subList(0,2) and subList(2,4).
                    if (dataBean.getVideo_list().size()>0){
                        int videoCount = dataBean.getVideo_list().size();
                        // 每两个视频合为一行
                        for (int j = 0; j < videoCount/2; j++) {
                            VideoListItem videoItem = new VideoListItem();
                            videoItem.view_type = 2;
                            videoItem.title = dataBean.getTopic_name();
                            videoItem.setYouKuData(dataBean.getVideo_list().subList(j * 2, j * 2 + 2));
                            // position adds the pair index to the topic index; for example, the
                            // second pair (j=1) of the third topic (i=2) gives 3.
                            videoItem.position = j + i;
                            items.add(videoItem);
                        }
                    }
                }

                return items;
            }
            return null;
        }
    }
}
