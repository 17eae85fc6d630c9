/*
 * A two-page vertical container. Child 0 is the first page and child 1 is laid out one full height
 * below it. A ViewDragHelper drags either page while the callback moves the other page by the same
 * dy, so the two stay stacked. A release past flingThreshold or faster than 6000 px/s settles on
 * the other page, otherwise the page settles back. computeScroll sets currentPage and notifies
 * PageSelectedListener while settling. Touches are intercepted only during vertical scrolls the
 * drag helper also accepts, and only while VerticalRecyclerViewExt reports its end or
 * VerticalRecyclerViewExtBottom reports its top, so the inner lists scroll first.
 */
package c.l.a.home;

import IxdaLor.TouchInterceptViewGroup;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class VerticalSlideExt extends TouchInterceptViewGroup {

    class DragCallback extends ViewDragHelper.Callback {

        private DragCallback() {
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // need to reposition other view
            if (changedView == topView) {
                bottomView.offsetTopAndBottom(dy);
            }
            if (changedView == bottomView) {
                topView.offsetTopAndBottom(dy);
            }
            ViewCompat.postInvalidateOnAnimation(VerticalSlideExt.this);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return child.getHeight();
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            int finalTop = 0;
            if (child == topView) {
                if (yvel < -6000 || child.getTop() < -flingThreshold) {
                    finalTop = -slideDistance;
                    if (nextPageListener != null) {
                        nextPageListener.onNextPage();
                    }
                    VerticalRecyclerViewExt.resetReachedEnd();
                }
            } else {
                if (yvel > 6000 || child.getTop() > flingThreshold) {
                    finalTop = slideDistance;
                    VerticalRecyclerViewExtBottom.resetIsTop();
                }
            }
            // smoothSlideViewTo returns true when movement is needed; the invalidate starts the
            // computeScroll loop that carries the settle forward.
            if (dragHelper.smoothSlideViewTo(child, 0, finalTop)) {
                ViewCompat.postInvalidateOnAnimation(VerticalSlideExt.this);
                settlingToBottom = false;
            }
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child can be captured by any pointer.
            return true;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Stops the top page from moving below its rest position and the bottom page from
            // moving above it. Otherwise the page moves half the finger distance from its current
            // top. Example: dy -40 moves it 20 px up, and dy -1 moves it 0 because integer
            // division truncates.
            if ((child == topView && top >= 0 && dy > 0)
                    || (child == bottomView && top <= 0 && dy < 0))
                return 0;
            return child.getTop() + dy / 2;
        }
    }

    private View topView;
    private View bottomView;
    /**
     * Height of the top page, set in onLayout while the first page is showing; it is both the
     * offset of the bottom page and the settle distance.
     */
    private int slideDistance;
    /**
     * Given in dp and converted to pixels in the constructor.
     */
    private int flingThreshold = 60;
    private ViewDragHelper dragHelper;
    private GestureDetectorCompat gestureDetector;
    private boolean settlingToBottom = false;
    private NextPageListener nextPageListener;
    private PreviousPageListener previousPageListener;
    private PageSelectedListener pageSelectedListener;
    /**
     * 1 while the first page shows and 2 while the second does; updated in computeScroll.
     */
    public int currentPage = 1;

    /**
     * onScroll returns true only when vertical movement outweighs horizontal, and that value
     * becomes isDrag in onInterceptTouchEvent. A down event returns false, so only move events can
     * count as drags.
     */
    class ScrollDirectionListener extends GestureDetector.SimpleOnGestureListener {

        private ScrollDirectionListener() {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

    public VerticalSlideExt(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Example: 60 dp at density 2 becomes 120 px.
        this.flingThreshold = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                flingThreshold, this.getResources()
                        .getDisplayMetrics());
        // A sensitivity of 10 divides the drag helper's touch slop by 10, so captures start after
        // very little movement.
        this.dragHelper = ViewDragHelper.create(this, 10f,
                new DragCallback());
        this.dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM);
        this.gestureDetector = new GestureDetectorCompat(getContext(),
                new ScrollDirectionListener());
        this.currentPage = 1;
    }

    public void setOnShowNextPageListener(NextPageListener nextPageListener) {
        this.nextPageListener = nextPageListener;
    }

    public VerticalSlideExt(Context context) {
        this(context, null);
    }

    public VerticalSlideExt(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so that topView has a measured height when onLayout reads
        // slideDistance.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Pages are cached from the first layout and need at least two children.
        if (topView == null)
            topView = getChildAt(0);
        if (bottomView == null)
            bottomView = getChildAt(1);
        if (topView.getTop() == 0) {
            // first page showing: stack the second page right below it
            topView.layout(0, 0, r - l, b - t);
            bottomView.layout(0, 0, r - l, b - t);
            slideDistance = topView.getMeasuredHeight();
            bottomView.offsetTopAndBottom(slideDistance);
        } else {
            topView.layout(topView.getLeft(), topView.getTop(),
                    topView.getRight(), topView.getBottom());
            bottomView.layout(bottomView.getLeft(), bottomView.getTop(),
                    bottomView.getRight(), bottomView.getBottom());
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The gesture detector is fed every event so that it sees the down before judging later
        // moves.
        boolean isDrag = this.gestureDetector.onTouchEvent(ev);
        boolean shouldIntercept = false;
        try {
            shouldIntercept = this.dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e){
           e.printStackTrace();
        }
        // Example: a vertical move the helper accepts while the top list is at its end is
        // intercepted; the same move while the list can still scroll is left to the list.
        return shouldIntercept && isDrag &&
                (VerticalRecyclerViewExt.isReachedEnd() || VerticalRecyclerViewExtBottom.getIsTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Exceptions from the drag helper are ignored; returning true keeps the rest of the
            // gesture coming here.
            this.dragHelper.processTouchEvent(event);
        } catch (Exception e){

        }
        return true;
    }

    @Override
    public void computeScroll() {
        // While settling, whichever page has reached top 0 sets currentPage, and the listener is
        // called from inside this loop.
        if (this.dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
            if (bottomView.getTop() == 0) {
                this.currentPage = 2;
                if(pageSelectedListener != null)
                    pageSelectedListener.onPageSelected(2);
            } else if (topView.getTop() == 0) {
                this.currentPage = 1;
                if(pageSelectedListener != null)
                    pageSelectedListener.onPageSelected(1);
            }
        }
    }



    public interface NextPageListener {
        void onNextPage();
    }
    public interface PreviousPageListener{
        void onPreviousPage();
    }
    /**
     * The listener is stored and called at once, before and regardless of any slide. The bottom
     * page is moved back down only when the second page is showing.
     */
    public void showPreviousPage(PreviousPageListener listener) {
        this.previousPageListener = listener;
        if(previousPageListener != null)
            previousPageListener.onPreviousPage();
        if (this.currentPage == 2) {
            if (this.dragHelper.smoothSlideViewTo(bottomView, 0, slideDistance)) {
                ViewCompat.postInvalidateOnAnimation(this);
                settlingToBottom = true;
            }
        }
    }

    /**
     * Runs only from the first page; it slides the top page up by slideDistance without calling
     * onNextPage, which only a drag release does.
     */
    public void showNextPage() {
        if (this.currentPage != 1) {
            return;
        }
        if (this.dragHelper.smoothSlideViewTo(topView, 0, -slideDistance)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setPageSelecteListener(PageSelectedListener l){
        this.pageSelectedListener = l;
    }

    public interface PageSelectedListener{
        void onPageSelected(int currentPage);
    }
}
