/*
 * A RecyclerView that decides, on every touch event, whether its parent may take over a vertical
 * drag. It first records the first and last visible adapter positions for linear, grid or
 * staggered layouts. Then, on a mostly vertical move, it lets the parent intercept only when the
 * list is at its top edge (finger moving down) or at its bottom edge (finger moving up).
 * checkAtEnd also sets a static reachedEnd flag that VerticalSlideExt reads before intercepting
 * and clears after a release; because the flag is static, every instance shares it.
 */
package c.l.a.home;

import IxdaLor.TouchInterceptRecyclerView;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalRecyclerViewExt extends TouchInterceptRecyclerView {

    /**
     * Refreshed at the start of every dispatchTouchEvent, before the move checks use it.
     */
    private int lastVisiblePosition;
    private int firstVisiblePosition;
    /**
     * Per-span buffers for staggered layouts, allocated once with the span count at first use and
     * then refilled on every event.
     */
    private int[] lastVisiblePositions;
    private int[] firstVisiblePositions;
    private float touchDownX;
    private float touchDownY;
    private boolean reachedTop;
    private boolean reachedBottom;
    /**
     * Static, so one value serves every instance; it is set or cleared only by checkAtEnd and
     * resetReachedEnd.
     */
    private static boolean reachedEnd = false;
    private static boolean reachedStart = false;

    public VerticalRecyclerViewExt(Context context) {
        super(context);
    }

    public VerticalRecyclerViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Without a layout manager, every touch event throws.
        if (layoutManager == null) {
            throw new RuntimeException("Unsupported LayoutManager used. " +
                    "Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
        }
        // GridLayoutManager is a subclass of LinearLayoutManager, so it matches here first; both
        // branches yield a single first and last position.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager linearLayoutManager = (GridLayoutManager) layoutManager;
            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            if (lastVisiblePositions == null) {
                lastVisiblePositions = new int[staggeredGridLayoutManager.getSpanCount()];
                firstVisiblePositions = new int[staggeredGridLayoutManager.getSpanCount()];
            }
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastVisiblePositions);
            staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisiblePositions);
            // Takes the largest last position and the smallest first position across spans.
            // Example: last {10, 12} and first {3, 2} give lastVisiblePosition 12 and
            // firstVisiblePosition 2.
            int _lastVisiblePosition = lastVisiblePositions[0];
            for (int lastChildPos : lastVisiblePositions) {
                _lastVisiblePosition = lastChildPos >= _lastVisiblePosition ? lastChildPos : _lastVisiblePosition;
            }
            lastVisiblePosition = _lastVisiblePosition;
            int _firstVisiblePosition = firstVisiblePositions[0];
            for (int firstChildPos : firstVisiblePositions) {
                _firstVisiblePosition = firstChildPos < _firstVisiblePosition ? firstChildPos : _firstVisiblePosition;
            }
            firstVisiblePosition = _firstVisiblePosition;
        }

        // the parent may intercept only once the list sits at its top or bottom edge
        boolean canScrollVertically = true;
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = e.getX();
                touchDownY = e.getY();
                // On a new touch the parent is barred from intercepting until a move shows that
                // the list sits at an edge.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float diffX = e.getX() - touchDownX;
                float diffY = e.getY() - touchDownY;
                // Only mostly vertical moves change the permission; a horizontal move leaves
                // canScrollVertically true, so the parent stays blocked.
                if (Math.abs(diffY) > Math.abs(diffX)) {
                    if (diffY > 0) {
                        // Finger moving down: the top is reached when position 0 is the first
                        // visible item and its top is at or below 0. Example: first 0 with top 0
                        // releases the parent; first 0 with top -15 does not.
                        reachedTop = (firstVisiblePosition == 0 && getChildAt(0).getTop() >= 0);
                        canScrollVertically = !reachedTop;
                    } else {
                        // checkAtEnd handles linear, grid and staggered grid layouts.
                        checkAtEnd(this);
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        // Finger moving up: the bottom is reached when the last visible position
                        // is the final item and the last child's bottom fits within the view.
                        // Example: 20 items, last 19, bottom 800, height 800 releases the parent.
                        reachedBottom = visibleItemCount > 0 && lastVisiblePosition >= totalItemCount - 1 && getChildAt(getChildCount() - 1).getBottom() <= getHeight();
                        canScrollVertically = !reachedBottom;
                    }
                }
                // Passing false lets the parent intercept the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(canScrollVertically);
                break;
        }

        return super.dispatchTouchEvent(e);
    }

    public static boolean isReachedEnd() {
        return reachedEnd;
    }

    public static void resetReachedEnd() {
        reachedEnd = false;
    }

    /**
     * Sets the shared reachedEnd to true only when the final item is visible and the list is idle,
     * and to false otherwise. When it is true it also clears the bottom list's top flag.
     * dispatchTouchEvent uses only this side effect, not the returned value.
     */
    public boolean checkAtEnd(RecyclerView view) {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        int lastVisibleItem = -1;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null makes the layout manager allocate a fresh array; the largest position
            // across spans is kept.
            for (int pos : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                lastVisibleItem = Math.max(lastVisibleItem, pos);
            }
        } else {
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int scrollState = view.getScrollState();

        if (visibleItemCount > 0 && lastVisibleItem == totalItemCount - 1 && scrollState == SCROLL_STATE_IDLE) {
            reachedEnd = true;
            VerticalRecyclerViewExtBottom.resetIsTop();
            return true;
        }
        reachedEnd = false;
        return false;
    }
}
