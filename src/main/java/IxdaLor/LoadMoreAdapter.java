/*
 * Wraps another RecyclerView adapter and adds one footer row after its items while isEndReached is
 * false. Positions, view types, holder creation and binding for the wrapped rows are passed
 * through unchanged. The footer row inflates a loading, failed or finish layout chosen by
 * footerType. On attach, the adapter registers an AutoLoadScrollListener that shows the loading
 * footer and calls LoadMoreListener.onLoadMore when the list rests at its bottom. Tapping the
 * failed footer calls onRetry. Callers report results through showLoadFailed, showLoading and
 * resetLoadingState, and each of these updates the footer flags.
 */
package IxdaLor;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LoadMoreAdapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * Footer and ad type codes sit just below Integer.MAX_VALUE, far from the small codes adapters
     * usually use; holders of all four are never passed to the wrapped adapter's onBindViewHolder.
     */
    private static final int ADTYPE = 2147483643;
    private static final int LOADING_TYPE = 2147483644;
    private static final int FINISH_TYPE = 2147483645;
    private static final int FAILED_TYPE = 2147483646;

    class FooterViewHolder extends ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();

        void onRetry();
    }

    /**
     * Selects which footer layout the last row shows; getItemViewType returns it for that row.
     */
    private int footerType = LOADING_TYPE;

    private RecyclerView.Adapter wrappedAdapter;
    private LoadMoreListener loadMoreListener;
    private final LayoutInflater inflater;
    private boolean loadFailed = false;
    private boolean isLoading = false;
    private boolean isEndReached = false;
    private boolean isAutoLoadEnabled = false;

    private View loadingView;
    private View failedView;
    private View finishView;

    private AutoLoadScrollListener scrollListener;

    private LoadMoreConfig loadMoreConfig;

    /**
     * 构造器
     *
     * @param adapter 内嵌的Adapter
     */
    public LoadMoreAdapter(Context context, final RecyclerView.Adapter adapter) {
        this.wrappedAdapter = adapter;
        this.inflater = LayoutInflater.from(context);
        scrollListener = new AutoLoadScrollListener() {
            @Override
            public void onLoadMore() {
                // Auto-load is skipped when the end is reached, a load is running, the
                // isAutoLoadEnabled flag is set or the last load failed; after a failure only a
                // retry tap or showLoading clears loadFailed.
                if (isEndReached || isLoading || isAutoLoadEnabled || loadFailed) {
                    return;
                }
                if (loadMoreListener != null) {

                    showLoading();

                    loadMoreListener.onLoadMore();

                    // Set after showLoading because showLoading clears isLoading; reversing the
                    // order would let the next idle scroll start a second load.
                    isLoading = true;

                }
            }
        };
        // The builder starts with the default layout ids, so the config holds the three defaults.
        loadMoreConfig = LoadMoreConfig.createBuilder().builder();
    }

    /**
     * 停止加载
     */
    public void resetLoadingState() {
        // Only clears the in-progress flag so the next idle scroll at the bottom can load again;
        // the footer view is left as it is.
        isLoading = false;
    }

    /**
     * 修改底部为加载中状态
     */
    public void showLoading() {

        footerType = LOADING_TYPE;
        isEndReached = false;
        loadFailed = false;
        isAutoLoadEnabled = false;
        isLoading = false;

        // While isEndReached is false the footer is the last row, e.g. 10 wrapped items put it at
        // position 10.
        notifyItemChanged(getItemCount() - 1);

    }

    /**
     * 修改底部为加载失败状态
     */
    public void showLoadFailed() {

        footerType = FAILED_TYPE;
        loadFailed = true;
        isAutoLoadEnabled = false;
        isLoading = false;

        notifyItemChanged(getItemCount() - 1);

    }

    /**
     * 加载最后一栏的View，如{@see R.layout.auto_loadmore_loading}
     *
     * @param viewType layout
     * @return 一个最后一栏的view
     */
    private View inflateFooterView(int viewType) {
        // Inflated without a parent, so explicit params are set to make the footer fill the width
        // and wrap its height.
        View view = inflater.inflate(viewType, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return view;
    }

    @Override
    public int getItemViewType(int position) {

        // With 10 wrapped items, position 10 gets footerType and positions 0 to 9 get the wrapped
        // adapter's types.
        if (position == getItemCount() - 1 && !isEndReached) {

            return footerType;

        } else {

            return wrappedAdapter.getItemViewType(position);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (FINISH_TYPE == viewType) {

            // Each footer holder gets its own inflated View.
            finishView = inflateFooterView(loadMoreConfig.finishLayoutRes);

            return new FooterViewHolder(finishView);

        } else if (LOADING_TYPE == viewType) {

            loadingView = inflateFooterView(loadMoreConfig.loadingLayoutRes);

            return new FooterViewHolder(loadingView);

        } else if (FAILED_TYPE == viewType) {

            failedView = inflateFooterView(loadMoreConfig.failedLayoutRes);

            return new FooterViewHolder(failedView);

        }

        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (holder.getItemViewType() == FAILED_TYPE) {

            // The listener goes on this holder's view, so rebinding just replaces it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (loadMoreListener != null) {

                        loadMoreListener.onRetry();

                        showLoading();

                        // Must follow showLoading, which resets isLoading to false.
                        isLoading = true;
                    }

                }
            });

        } else if (holder.getItemViewType() == LOADING_TYPE) {

            // A count above 1 means the wrapped adapter has at least one item; over an empty list
            // the loading footer is hidden.
            if (getItemCount() > 1) {
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }

        }

        // The position is passed on as is because wrapped items keep positions 0 to n-1 and the
        // footer only comes after them.
        final int typeCode = holder.getItemViewType();
        boolean isCustomType = typeCode == ADTYPE || typeCode == FAILED_TYPE
                || typeCode == FINISH_TYPE || typeCode == LOADING_TYPE;

        if (!isCustomType) {
            wrappedAdapter.onBindViewHolder(holder, position);
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager recyclerViewManager = recyclerView.getLayoutManager();

        if (recyclerViewManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerViewManager;
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // The new lookup wraps the one already installed so the wrapped adapter's span sizes
            // are kept.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer spans the whole row; every other row, also once the end is
                    // reached, takes the previous lookup's span.
                    if (position == getItemCount() - 1 && !isEndReached) {
                        return gridLayoutManager.getSpanCount();
                    } else if (spanSizeLookup != null) {
                        return spanSizeLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
        // Removed again in onDetachedFromRecyclerView, so the listener only works while attached.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollListener);
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {

        if (isEndReached) {

            return;

        }

        // In a staggered grid the footer is made full span so it lies across all columns rather
        // than in one.
        if (holder.getLayoutPosition() == getItemCount() - 1) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    @Override
    public int getItemCount() {

        // One extra row for the footer, e.g. 10 wrapped items give 11 rows; once isEndReached is
        // set the count equals the wrapped count.
        return wrappedAdapter.getItemCount() + (!isEndReached ? 1 : 0);

    }

    /**
     * With no listener, auto-load and the retry tap do nothing, because both check it first.
     */
    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
