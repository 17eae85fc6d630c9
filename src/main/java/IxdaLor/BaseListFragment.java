/*
 * Fragment base that shows a pull-to-refresh RecyclerView fed by a BaseListLoader and switches
 * between the list, a no-data view, a no-network view and a blank loading state. onCreateView
 * builds the views once and registers the fragment as the loader's result callback; the first time
 * the fragment is visible with a view, loadDataIfEmpty starts an initial load. A swipe calls
 * onRefresh for a pull-down load, and settling at the exact bottom of the list starts a pull-up
 * load. The loader answers through loadNormal, loadPullDown and loadPullUp, which stop the refresh
 * indicator and pick the visible view, and its load state decides which loads may start.
 */
package IxdaLor;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.FloatWindowFragment;

import java.util.List;

public abstract class BaseListFragment extends FloatWindowFragment implements DataResultCallback, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    protected RecyclerView recyclerView;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    protected BaseListLoader mBaseCommonDataLoader;
    /**
     * Copied from supportLoadMore() in onCreateView; while false loadMore returns at once.
     */
    protected boolean supportLoadMore = false;

    /**
     * When true the shape view is made visible as the root view is built.
     */
    protected boolean shapeAwaysShow = false;
    /**
     * Ensures the automatic first load happens once, whichever of setUserVisibleHint or onResume
     * reaches it first.
     */
    protected boolean isFristRefresh = true;
    /**
     * 下面是无网络情况下的view
     */
    protected View mNotNetWorkview;

    protected RelativeLayout total_container;

    /***
     * 下面是无数据布局
     */

    protected ViewGroup mNotDataViewContainer;
    /**
     * Set when a pull-up starts and cleared only in loadPullUp, so a second pull-up cannot start
     * before the first reports back.
     */
    protected boolean isLoadiingMore = false;
    public BaseRecyclerAdapter mAdapter;
    public View mRootView;
    private static final String TAG = "ahf";
    /**
     * Defaults to true and is replaced by needAutoLoadData() in onCreateView.
     */
    private boolean needAutoLoadData = true;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps showNoMoreData from appending more than one footer; onRefresh clears it.
     */
    protected boolean ifAddFooter = false;
    private RelativeLayout top_container;
    private View shape;
    private TextView refresh_tips;
    /**
     * Blocks a new tip while one is animating or waiting to hide.
     */
    private boolean dataNumTipsShowing = false;
    private ScrollListener scrollListener;

    public interface ScrollListener {
        void scrollStateChanged(RecyclerView recyclerView, int newState);

        void scrolled(RecyclerView recyclerView, int dx, int dy);
    }

    protected BaseView mBottomLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public int getLayoutRes() {
        return R.layout.base_recyclerview_fragment_layout;
    }

    public abstract BaseView getBottomLoadingView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached, so a repeated onCreateView returns the same views without
        // inflating or registering again.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutRes(), null);
            top_container = mRootView.findViewById(R.id.top_container);
            addTopView(top_container);
            recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyvlerview);
            recyclerView.setNestedScrollingEnabled(false);
            shape = mRootView.findViewById(R.id.shape);
            refresh_tips = mRootView.findViewById(R.id.refresh_tips);
            if (shapeAwaysShow) {
                shape.setVisibility(View.VISIBLE);
            }
            // The loader survives view recreation and is registered as result callback only when
            // first created.
            if (mBaseCommonDataLoader == null) {
                mBaseCommonDataLoader = onCreateDataLoader();
                if (mBaseCommonDataLoader != null)
                    mBaseCommonDataLoader.addDataResultCall(this);
            }
            needAutoLoadData = needAutoLoadData();
            mAdapter = onCreateAdapter();
            if (mAdapter != null)
                recyclerView.setAdapter(mAdapter);
            onRecyclerViewCreated(recyclerView);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // mSwipeRefreshLayout is assigned further down, before any scroll event can
                    // arrive, so the listener may use it here.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // 1 为加载完成
                        if (null != mBaseCommonDataLoader && BaseListLoader.LOAD_STATE_NORMAL == mBaseCommonDataLoader.getLoadState() && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        loadMore();
                    }
                    if (scrollListener != null)
                        scrollListener.scrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int top;
                    // top is the top edge of the first attached child, or 0 for an empty list.
                    if (recyclerView == null || recyclerView.getChildCount() == 0) {
                        top = 0;
                    } else {
                        //查找正在显示item
                        View firstItemView = recyclerView.getChildAt(0);
                        top = firstItemView.getTop();
                    }
                    // Swipe refresh is allowed only while the first child is not scrolled above
                    // the top, e.g. top -30 disables it and top 0 enables it.
                    mSwipeRefreshLayout.setEnabled(top >= 0);
                    if (scrollListener != null)
                        scrollListener.scrolled(recyclerView, dx, dy);
                }
            });
            supportLoadMore = supportLoadMore();
            mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swiperefreshlayout);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefreshcolor);

            mNotDataViewContainer = (ViewGroup) mRootView.findViewById(R.id.no_data_view);
            mNotDataViewContainer.setOnClickListener(this);
            // A subclass view replaces the default no-data layout; either fills the container.
            View noDataView = getNoDataView();
            if (noDataView == null) {
                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mNotDataViewContainer.addView(LayoutInflater.from(getActivity()).inflate(R.layout.base_no_data_layout, null), rllp);
            } else {
                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mNotDataViewContainer.addView(noDataView, rllp);
            }

            mNotNetWorkview = mRootView.findViewById(R.id.network_view);
            mNotNetWorkview.setOnClickListener(this);
            // Falls back to SimpleView so showDefaultLoadingView always has a view to hide.
            mBottomLoadingView = getBottomLoadingView();
            if (mBottomLoadingView == null)
                mBottomLoadingView = new SimpleView(getActivity());
            total_container = mRootView.findViewById(R.id.total_container);
        }
        return mRootView;
    }

    public void addTopView(RelativeLayout relativeLayout) {
    }

    protected void setBackgroundColor(int color) {
        if (total_container != null)
            total_container.setBackgroundColor(color);
    }

    protected void addView(View child, ViewGroup.LayoutParams params) {
        if (total_container != null && child != null) {
            if (params != null)
                total_container.addView(child, params);
            else
                total_container.addView(child);
        }
    }

    protected void removeView(View view) {
        if (total_container != null && view != null) {
            total_container.removeView(view);
        }
    }

    public abstract View getNoDataView();

    public BaseRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView() is null until onCreateView returns, so a visibility hint before that defers
        // the first load to onResume.
        if (needAutoLoadData && isVisibleToUser && null != mBaseCommonDataLoader && getView() != null
                && isFristRefresh) {
            isFristRefresh = false;
            loadDataIfEmpty();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && isFristRefresh && needAutoLoadData) {
            isFristRefresh = false;
            loadDataIfEmpty();
        }
    }

    public boolean needAutoLoadData() {
        return true;
    }

    public abstract BaseListLoader onCreateDataLoader();

    public abstract BaseRecyclerAdapter onCreateAdapter();

    public abstract void onRecyclerViewCreated(RecyclerView recyclerView);

    /**
     * 仅在没有正在加载且数据为空时才加载
     */
    protected void loadDataIfEmpty() {
        // 3 为加载中
        if (mBaseCommonDataLoader != null && mBaseCommonDataLoader.getLoadState() != BaseListLoader.LOAD_STATE_LOADING && mBaseCommonDataLoader.isEmpty(getPageId())) {
            // Setting the loading state at once makes another call here return before the loader
            // has started.
            mBaseCommonDataLoader.setLoadState(BaseListLoader.LOAD_STATE_LOADING);
            showDefaultLoadingView();
            mSwipeRefreshLayout.setRefreshing(true);
            mBaseCommonDataLoader.loadData(null);
        }
    }

    protected void showView(View view, boolean isShow) {
        if (view != null)
            view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBaseCommonDataLoader)
            mBaseCommonDataLoader.cancel();
        // Loader work is cancelled first so no further results reach this fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public abstract boolean supportLoadMore();

    @Override
    public void onClick(View view) {
        // Both retry views reuse loadDataIfEmpty, so a tap does nothing while a load runs or data
        // is already present.
        switch (view.getId()) {
            case R.id.network_view:
                loadDataIfEmpty();
                break;
            case R.id.no_data_view:
                loadDataIfEmpty();
                break;
        }
    }

    public void showNotNetWorkView() {
        showView(mNotNetWorkview, true);
        showView(recyclerView, false);
        showView(mNotDataViewContainer, false);
        //隐藏刷新页面
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 展示正常的列表
     */
    public void showNormalListView() {
        mSwipeRefreshLayout.setRefreshing(false);
        showView(mNotNetWorkview, false);
        showView(recyclerView, true);
        showView(mNotDataViewContainer, false);
    }

    /**
     * 为空为空白页面
     */
    public void showNoDataLayout() {
        showView(mNotNetWorkview, false);
        showView(recyclerView, false);
        showView(mNotDataViewContainer, true);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 展示是首次加载的加载页
     */
    public void showDefaultLoadingView() {
        mSwipeRefreshLayout.setRefreshing(false);
        showView(mBottomLoadingView, false);
        showView(mNotNetWorkview, false);
        showView(recyclerView, false);
        showView(mNotDataViewContainer, false);
    }

    @Override
    public void loadNormal(boolean succ, int num, Object param) {
        if (mBaseCommonDataLoader == null)
            return;
        mSwipeRefreshLayout.setRefreshing(false);
        // A failure with no items shows the no-network view, a success with none shows the no-data
        // view, and any other case, including a failure that still carries items, shows the list.
        if (0 == num && !succ) {
            showNotNetWorkView();
        } else if (succ && 0 == num) {
            showNoDataLayout();
        } else {
            showNormalListView();
        }
    }


    @Override
    public void loadPullDown(boolean succ, int num, Object param) {
        if (mBaseCommonDataLoader == null)
            return;
        mSwipeRefreshLayout.setRefreshing(false);
        // An empty pull-down leaves whichever view was already showing.
        if (num > 0) {
            showNormalListView();
        }
    }

    @Override
    public void loadPullUp(boolean succ, int num, Object param) {
        if (mBaseCommonDataLoader == null)
            return;
        mSwipeRefreshLayout.setRefreshing(false);
        // Reopens pull-up loading whether or not the request succeeded.
        isLoadiingMore = false;
    }


    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        mBaseCommonDataLoader.loadDataPullDown(null);
        // Clearing the flag lets showNoMoreData append a footer again after the list is refreshed.
        ifAddFooter = false;
    }

    /**
     * 加载更多
     */
    protected void loadMore() {
        // Each check returns early: load-more disabled, a pull-up already running, a refresh
        // showing, or the loader in the finished state.
        if (!supportLoadMore) {
            return;
        }
        if (isLoadiingMore) {
            return;
        }
        if (mSwipeRefreshLayout.isRefreshing()) {
            return;
        }
        // 4 为没有更多数据
        if (BaseListLoader.LOAD_STATE_FINISHED == mBaseCommonDataLoader.getLoadState()) {
            return;
        }
        // The last attached child; null when the list has no children.
        View lastItem = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
        if (lastItem == null) {
            return;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) lastItem.getLayoutParams();
        //获取到列表中最后一项View距离底部的距离
        int bottomMargin = lastItem.getBottom() + params.bottomMargin;
        // Zero means the last item's bottom edge plus margin sits exactly on the padded bottom,
        // e.g. item bottom 1900 with margin 0 against list bottom 1920 with padding 20 gives 1900
        // - 1900 = 0.
        int distanceToBottom = bottomMargin - (recyclerView.getBottom() - recyclerView.getPaddingBottom());
        int pos = recyclerView.getLayoutManager().getPosition(lastItem);
        // 判断是否到底部了（最后一个Item距离底部为0就是到底部了）
        if (distanceToBottom == 0 && pos == recyclerView.getLayoutManager().getItemCount() - 1) {
            // Only a loader in the normal state starts a pull-up, so a loading or failed loader is
            // left alone.
            if (null != mBaseCommonDataLoader && BaseListLoader.LOAD_STATE_NORMAL == mBaseCommonDataLoader.getLoadState()) {
                isLoadiingMore = true;
                final Object param = null;
                mBaseCommonDataLoader.loadDataPullUp(param);
            }
        }
    }

    private void showLoadingMoreView() {
        // The footer string goes into the loader's own list, so the adapter sees it as the last
        // item.
        final List<Object> list = (List<Object>) mBaseCommonDataLoader.getData();
        if (list != null && list.size() > 0) {
            //列表加载更多的时候添加一个footer
            list.add("footer");
            // Posted so the insert notice and the scroll happen after the current call stack
            // unwinds.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemInserted(list.size() - 1);
                    recyclerView.scrollToPosition(list.size() - 1);
                }
            });
        }
    }

    public void scrollTo(int position) {
        if (recyclerView != null)
            recyclerView.scrollToPosition(position);
    }


    /**
     * 显示已经全部加载完成的提示
     */
    public void showNoMoreData() {
        if (null != mBaseCommonDataLoader) {
            // The finished state makes loadMore return early until another load changes the state.
            mBaseCommonDataLoader.setLoadState(BaseListLoader.LOAD_STATE_FINISHED);
            final List<Object> list = (List<Object>) mBaseCommonDataLoader.getData();
            if (list != null && list.size() > 0) {
                if (ifAddFooter)
                    return;
                // The footer is added without notifying the adapter; it appears on the next
                // refresh of the list.
                list.add("footer");
                ifAddFooter = true;
                //此时也不通知数据，只是显示一下，添加footer的情况
            }
        }
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void showDataNumTips(Context context, final String message) {
        if (dataNumTipsShowing)
            return;
        dataNumTipsShowing = true;
        // The tip grows from 0 to this height in pixels over 400 ms, waits 1500 ms, then shrinks
        // back.
        final int tipsHeight = context.getResources().getDimensionPixelOffset(R.dimen.fresh_tips_height);
        refresh_tips.setText(message);
        refresh_tips.setVisibility(View.VISIBLE);
        ValueAnimator upAnimator = ValueAnimator.ofInt(0, tipsHeight);
        upAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int frameValue = (int) animation.getAnimatedValue();
                refresh_tips.getLayoutParams().height = frameValue;
                refresh_tips.requestLayout();
                // Only the frame that reaches the full height schedules the hide.
                if (frameValue == tipsHeight) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before hiding starts, so a new tip may begin while the old
                            // one is still shrinking.
                            dataNumTipsShowing = false;
                            hideDataNumTips(context, refresh_tips);
                        }
                    }, 1500);
                }
            }
        });
        upAnimator.setDuration(400);
        upAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        upAnimator.start();
    }

    public void hideDataNumTips(Context context, final View refresh_tips) {

        // The refresh_tips parameter hides the field of the same name; height changes go to the
        // field through BaseListFragment.this, and GONE is applied to the passed view once the
        // height reaches 0.
        ValueAnimator upAnimator = ValueAnimator.ofInt(context.getResources().getDimensionPixelOffset(R.dimen.fresh_tips_height), 0);
        upAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int frameValue = (int) animation.getAnimatedValue();
                BaseListFragment.this.refresh_tips.getLayoutParams().height = frameValue;
                BaseListFragment.this.refresh_tips.requestLayout();
                if (frameValue == 0)
                    refresh_tips.setVisibility(View.GONE);
            }
        });
        upAnimator.setDuration(400);
        upAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        upAnimator.start();
    }


}
