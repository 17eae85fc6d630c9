/*
 * Shows a three-column grid of videos filtered by a FilterView placed in the list's top area. The
 * filter's entries come from VideoListManager's search info for this video type and topic, and the
 * filter is shown only when there are at least two. Each filter change hands its JSON to the
 * loader, which resets its offset and reloads. Every request posts the current filter JSON plus
 * plugin info and sends the page index, page size, video type, topic and the next start offset
 * taken from the last successful response. More pages are requested when the nested scroll view
 * reaches its bottom and loadMore's guards all pass.
 */
package IxdaLor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.gson.VideoListBean;
import c.l.a.views.customviews.FilterView;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import retrofit2.Call;

/**
 * @ClassName: FilterVideoListFragment
 * @Description: 视频筛选列表
 */
public class FilterVideoListFragment extends BaseListFragment implements BaseListFragment.ScrollListener {
    /**
     * Filled from the "key_video_type" argument and sent with every request and to each view
     * holder.
     */
    private String videoType = "";
    private FilterVideoDataLoader dataLoader;
    private FilterView filterView;
    private String fromSource;
    private String topicName;
    private NestedScrollView scrollView;
    private String channelType;

    @Override
    public int getLayoutRes() {
        return R.layout.base_recyclerview_fragment_layout2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate runs, so these fields are already set while the
        // base class's creation steps run.
        videoType = getArguments().getString("key_video_type");
        fromSource = getArguments().getString("key_from");
        topicName = getArguments().getString("topic_name");
        channelType = getArguments().getString("channel_type");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView) {
        // Three videos per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        int spacing = getResources().getDimensionPixelOffset(R.dimen.video_list_item_space);
        GridSpacingDecoration decoration = new GridSpacingDecoration(spacing, getResources().getColor(R.color.white));
        recyclerView.addItemDecoration(decoration);
        // Registers this fragment for scroll callbacks; both callbacks below leave the events
        // unhandled, and paging is driven by the nested scroll view instead.
        setScrollListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on each resume and replaces the earlier one; nothing is
        // attached while the root view is null.
        if (mRootView != null) {
            scrollView = (NestedScrollView) mRootView.findViewById(R.id.nestedScrollview);
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    String log = scrollY + "    " + v.getChildAt(0).getMeasuredHeight() + "   " + v.getMeasuredHeight();
                    // Fires only when the scroll sits exactly at the bottom: for content 2400 px
                    // tall in a 1600 px view, that is scrollY 800.
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        loadMore();
                    }
                }
            });
        }
    }

    @Override
    public boolean supportLoadMore() {
        return true;
    }

    @Override
    public boolean needAutoLoadData() {
        // The list waits for a load to be started explicitly, such as a filter search.
        return false;
    }

    @Override
    public View getNoDataView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.video_filter_no_result, null);
    }


    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        return new FilterVideoAdapter(getActivity(), dataLoader);
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        // No cache, JSON parsing on, 12 items per page.
        dataLoader = new FilterVideoDataLoader(false, true, 12);
        return dataLoader;
    }


    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public void loadMore() {

        // Each guard stops a second load: load more disabled, one already running, a pull refresh
        // in progress, or the loader reporting every page loaded.
        if (!supportLoadMore) {
            return;
        }

        if (isLoadiingMore) {
            return;
        }

        if (mSwipeRefreshLayout.isRefreshing()) {
            return;
        }

        if (BaseListLoader.LOAD_STATE_FINISHED == mBaseCommonDataLoader.getLoadState()) {
            return;
        }

        // The last child the layout manager has laid out; with no children it is null and nothing
        // loads.
        final View vLastItemView = recyclerView.getLayoutManager().getChildAt(
                recyclerView.getLayoutManager().getChildCount() - 1);

        if (null == vLastItemView) {
            return;
        }

        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) vLastItemView
                .getLayoutParams();

        final int iBottomLine = vLastItemView.getBottom()
                + layoutParams.bottomMargin;

        final int iValidLine = recyclerView.getBottom()
                - recyclerView.getPaddingBottom();

        final int iLastItemPosition = recyclerView.getLayoutManager()
                .getPosition(vLastItemView);

        final int iItemTotalCount = recyclerView.getLayoutManager()
                .getItemCount();

        // 底部加载提示view可见时 ; 自动加载更多
        if (iLastItemPosition == iItemTotalCount - 1 && mBaseCommonDataLoader != null && mBaseCommonDataLoader.getLoadState() == BaseListLoader.LOAD_STATE_NORMAL) {
            // Set before the request, so later scroll events stop at the isLoadiingMore guard
            // until the flag is cleared again.
            isLoadiingMore = true;
            // Requests the next page only when the last laid-out item is the last item overall and
            // the loader is in its normal state.
            mBaseCommonDataLoader.loadDataPullUp(null);

        }

    }

    // 监听RecyclerView滚动事件
    @Override
    public void scrollStateChanged(RecyclerView recyclerView, int newState) {


    }

    @Override
    public void scrolled(RecyclerView recyclerView, int dx, int dy) {


    }


    @Override
    public void addTopView(RelativeLayout topView) {
        super.addTopView(topView);
        View filterTip = LayoutInflater.from(getActivity()).inflate(R.layout.filter_view_item, null);
        filterView = filterTip.findViewById(R.id.filter_view);
        filterView.setOnFilterChangedListener(new FilterView.OnFilterChangedListener() {
            @Override
            public void onFilterChanged(String filterJson) {
                // Each change replaces the posted filter and restarts from the first offset.
                dataLoader.search(filterJson);
            }
        });
        VideoListManager.SearchInfoHolder.getInstance().load(videoType, topicName, new VideoListManager.SearchInfoListener() {
            @Override
            public void onSearchInfoResponse(List<SearchInfo> list) {
                String log = "addTopView onSearchInfoResponse" + list.toString();
                // One entry or none hides the filter, since there is nothing to choose between.
                if (list.size() > 1) {
                    filterView.setVisibility(View.VISIBLE);
                    filterView.bindData(list);
                } else {
                    filterView.setVisibility(View.GONE);
                }

            }
        });
        // The filter row is added to the top view right away; its visibility is set once the
        // search info arrives.
        topView.addView(filterTip);
    }

    @Override
    public BaseView getBottomLoadingView() {
        return null;
    }

    class FilterVideoDataLoader extends PagedListLoader<VideoListBean> {
        private Toast toast;
        /**
         * Offset into the server's results; reset on page 1 and on each new search, and moved only
         * by a successful response.
         */
        private int nextStartIndex;
        /**
         * Filter JSON posted until the user picks another filter.
         */
        private String searchJson = "{\"filter\":\"精选\"}";
        public FilterVideoDataLoader(boolean isNeedCache, boolean isNeedParseJson, int itemCount) {
            super(isNeedCache, isNeedParseJson, itemCount);
        }

        @Override
        public List<VideoListBean> parseData(JSONObject jsonObject) {
            try {
                // Any code other than "success" yields null.
                String code = jsonObject.optString("code");
                boolean hasMore = jsonObject.optBoolean("has_more");
                if ("success".equals(code)) {
                    // Only a successful response moves the offset. A response without the field
                    // keeps the current one.
                    nextStartIndex = jsonObject.optInt("next_start_index", nextStartIndex);
                    // A missing "data" field throws here, and the catch below turns that into a
                    // null result.
                    String rawData = jsonObject.getString("data");
                    List<VideoListBean> data = JsonUtils.fromJsonType(rawData, new TypeReference<List<VideoListBean>>() {
                    }.type);
                    // Called with the number of items already loaded and the new page.
                    VideoListUtils.setPositions(getDataCount(), data);
                    // An empty last page ends loading with a "no more data" toast and a null
                    // result instead of an empty list.
                    if (!hasMore && (data == null || data.size() == 0)) {
                        if (toast != null) {
                            toast.cancel();
                        }
                        ToastUtils.show(getActivity(), getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                        return null;
                    }
                    return data;

                }
            } catch (Exception e) {
            }
            return null;
        }


        @Override
        public Call<ResponseBody> getResponseBodyCall(int pageIndex, int pageSize) {
            // A page-1 request, such as a refresh, starts from the first result again.
            if (pageIndex == 1) {
                nextStartIndex = 0;
            }
            // The raw filter JSON is posted unchanged when there is no plugin info or the JSON
            // cannot be parsed.
            String postB = searchJson;
            try {
                JSONObject topJsonObject = new JSONObject(searchJson);
                JSONArray plugins = VideoListUtils.getPluginInfoArray();
                if (plugins != null) {
                    // Plugin info goes into the request body under "plugin_info", next to the
                    // filter fields.
                    topJsonObject.put("plugin_info", plugins);
                    postB = topJsonObject.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postB);
            // Page index, page size and offset are sent as strings.
            return ApiClient.getInstance().api.requestFilterVideoList(requestBody, UserManager.getInstance().getUserToken(), "" + pageIndex, "" + pageSize, videoType, topicName, "" + nextStartIndex);
        }

        @Override
        public void onFailureData(int request, String msg) {

        }

        @Override
        public void refreshUI(int request, int data, int total) {
            mAdapter.notifyDataSetChanged();

        }

        /**
         * Starts a fresh load with the "video_search" request tag from offset zero, using the new
         * filter JSON.
         */
        public void search(String filterJson) {
            searchJson = filterJson;
            nextStartIndex = 0;
            loadData("video_search");
        }
    }

    public class FilterVideoAdapter extends BaseRecyclerAdapter<BaseViewHolder> {
        public FilterVideoAdapter(Context context, BaseListLoader baseListLoader) {
            super(context, baseListLoader);
        }

        @Override
        public Object getItem(int position) {
            return getVideoBean(position);
        }

        @Override
        public BaseViewHolder coverViewHolder(ViewGroup viewGroup, int viewType) {
            BaseViewHolder baseViewHolder;
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_type_image_v_1, viewGroup, false);
            baseViewHolder = new VideoSearchViewHolder(view, videoType, fromSource, channelType);
            return baseViewHolder;
        }

        @Override
        public void coverOnBindViewHolder(BaseViewHolder baseViewHolder, int position) {
            // Binds nothing until the loader exists.
            if (mBaseCommonDataLoader == null) {
                return;
            }
            VideoListBean bean = getVideoBean(position);
            if (bean != null) {
                baseViewHolder.setUpView(bean, position, this);
            }
        }

        /**
         * Returns null when there is no loader or the item at this position is not a
         * VideoListBean, so the caller binds only real videos.
         */
        public VideoListBean getVideoBean(int position) {
            if (mBaseCommonDataLoader == null) {
                return null;
            }

            if (mBaseCommonDataLoader.getData().get(position) != null
                    && mBaseCommonDataLoader.getData().get(position) instanceof VideoListBean) {
                return (VideoListBean) mBaseCommonDataLoader.getData().get(position);
            } else {
                return null;
            }
        }

        @Override
        public int coverGetItemViewType(int position) {
            // All items share one view type and the same layout.
            return 0;
        }
    }
}
