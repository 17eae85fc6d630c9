/*
 * Decides when a RecyclerView has been scrolled to its end and then calls the abstract onLoadMore.
 * Each scroll-state change refreshes the cached layout manager, reads the item count and the last
 * visible adapter position, and fires only once scrolling has stopped. For staggered grids, the
 * largest last visible position across all spans counts as the end. The layout manager references
 * and the positions are kept in fields between calls.
 */
package IxdaLor;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

abstract class AutoLoadScrollListener extends RecyclerView.OnScrollListener {

    private int lastVisiblePosition;

    private int totalItemCount;

    private LinearLayoutManager linearLayoutManager;

    private StaggeredGridLayoutManager staggeredLayoutManager;

    private int[] lastPositions;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // GridLayoutManager extends LinearLayoutManager, so grid lists also take this branch.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            staggeredLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            // A null argument makes the library allocate a new array with one entry per span.
            lastPositions = staggeredLayoutManager.findLastVisibleItemPositions(null);
        }

        int visibleItemCount = recyclerView.getChildCount();

        if (linearLayoutManager != null) {

            totalItemCount = linearLayoutManager.getItemCount();
            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();

        } else if (staggeredLayoutManager != null) {

            totalItemCount = staggeredLayoutManager.getItemCount();
            // The largest last visible position across all spans is compared.
            lastVisiblePosition = lastPositions[0];
            for (int position : lastPositions) {
                lastVisiblePosition = Math.max(lastVisiblePosition, position);
            }
        }

        // The trigger needs an exact match on the final position: with 20 items it fires only when
        // position 19 is visible and the list is idle.
        if (visibleItemCount > 0 && (totalItemCount - 1) == lastVisiblePosition
                && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            onLoadMore();
        }
    }

    /**
     * 加载更多
     */
    public abstract void onLoadMore();

}
