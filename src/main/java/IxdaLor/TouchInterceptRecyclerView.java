/*
 * A RecyclerView that decides, on each touch event, whether its parent may take over a drag.
 * Before dispatch it works out the first and last visible adapter positions from the layout
 * manager. ACTION_DOWN records the start point and blocks parent interception. On ACTION_MOVE a
 * mostly horizontal drag lets the parent intercept. A downward drag allows it only when the list
 * is at its top, and an upward drag only when it is at its bottom. The event is then passed to the
 * normal RecyclerView dispatch.
 */
package IxdaLor;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/*
 * 适用于支持LinearLayoutManager，GridLayoutManager和StaggeredGridLayoutManager layout管理者的
 * RecyclerView控件，手指上下滑动列表时，只有滑到顶端或底端才允许父控件拦截事件。
 * */

public class TouchInterceptRecyclerView extends RecyclerView {

    private int lastVisiblePos;

    private int firstVisiblePos;

    private int[] lastVisiblePositions;

    private int[] firstVisiblePositions;

    private boolean atTop;

    private boolean atBottom;

    private float downX;

    private float downY;

    public TouchInterceptRecyclerView(Context context) {
        this(context, null);
    }

    public TouchInterceptRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchInterceptRecyclerView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A missing layout manager throws. Layout managers other than the three handled leave the
        // positions from the previous event in place.
        RecyclerView.LayoutManager lm = getLayoutManager();

        if (lm == null) {
            throw new RuntimeException(
                    "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
        }

        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            lastVisiblePos = glm.findLastVisibleItemPosition();
            firstVisiblePos = glm.findFirstVisibleItemPosition();

        } else if (lm instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) lm;
            lastVisiblePos = layoutManager.findLastVisibleItemPosition();
            firstVisiblePos = layoutManager.findFirstVisibleItemPosition();

        } else if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) lm;
            // Arrays are sized by span count once and reused on later events.
            if (lastVisiblePositions == null) {
                lastVisiblePositions = new int[staggeredGridLayoutManager
                        .getSpanCount()];
                firstVisiblePositions = new int[staggeredGridLayoutManager
                        .getSpanCount()];
            }
            staggeredGridLayoutManager
                    .findLastVisibleItemPositions(lastVisiblePositions);
            // Across spans the largest last position and the smallest first position are taken.
            // For example, last [7,9] gives 9 and first [0,1] gives 0.
            int maxLastpos = lastVisiblePositions[0];
            for (int i : lastVisiblePositions) {
                if (i >= maxLastpos) {
                    maxLastpos = i;
                }
            }
            lastVisiblePos = maxLastpos;

            staggeredGridLayoutManager
                    .findFirstVisibleItemPositions(firstVisiblePositions);
            int minFirstPos = firstVisiblePositions[0];
            for (int i : firstVisiblePositions) {
                if (i < minFirstPos) {
                    minFirstPos = i;
                }
            }
            firstVisiblePos = minFirstPos;
        }

        switch (ev.getAction()) {

            //先记录按下时的坐标
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Blocking parent interception at the start gives this view the gesture until a
                // move decides otherwise.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                float intervalX = ev.getX() - downX;
                float intervalY = ev.getY() - downY;
                boolean allowParentIntercept;
                // Only a move with more vertical than horizontal travel is checked against the
                // list edges. Equal travel, such as (0,0), counts as horizontal.
                if (Math.abs(intervalY) > Math.abs(intervalX)) {

                    // A positive dy means the finger moved down, which pulls toward the top of the
                    // list. The parent may intercept only if item 0 is visible and its top is not
                    // above the view.
                    if (intervalY > 0) {
                        if (firstVisiblePos == 0
                                && getChildAt(0).getTop() >= 0) {
                            atTop = true;
                        } else
                            atTop = false;
                        allowParentIntercept = atTop;
                    } else {
                        int visibleItemCount = lm.getChildCount();
                        int totalItemCount = lm.getItemCount();
                        // For 20 items, `lastVisiblePos` 19 with a last child bottom of 800 in an
                        // 800-pixel-high view gives `atBottom` true. A bottom of 820 keeps
                        // scrolling inside the list.
                        if (visibleItemCount > 0
                                && lastVisiblePos >= totalItemCount - 1
                                && getChildAt(getChildCount() - 1).getBottom() <= getHeight()) {
                            atBottom = true;
                        } else
                            atBottom = false;
                        allowParentIntercept = atBottom;

                    }
                } else {
                    allowParentIntercept = true;
                }

                // Actions other than DOWN and MOVE leave the last request unchanged.
                getParent().requestDisallowInterceptTouchEvent(!allowParentIntercept);

                break;
        }

        return super.dispatchTouchEvent(ev);
    }


}
