// Stand-in for the HorizontalRefreshLayout library: pulling the content sideways past its edge
// shows the header, and releasing far enough calls the refresh callback.
package c.l.a.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import IxdaLor.RefreshCallback;
import IxdaLor.RefreshHeader;

public class HorizontalRefreshLayout extends FrameLayout {
    public static final int START = 0;
    public static final int END = 1;

    public static final int STATE_IDLE = 0;
    public static final int STATE_PULLING = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_REFRESHING = 3;

    private RefreshHeader header;
    private View headerView;
    private int headerPosition = END;
    private RefreshCallback callback;
    private int state = STATE_IDLE;
    private float downX;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public HorizontalRefreshLayout(Context context) {
        this(context, null);
    }

    public HorizontalRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshHeader(RefreshHeader header, int position) {
        if (headerView != null) {
            removeView(headerView);
        }
        this.header = header;
        this.headerPosition = position;
        headerView = header.createView(this);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.gravity = position == START ? android.view.Gravity.START : android.view.Gravity.END;
        addView(headerView, 0, lp);
        headerView.setVisibility(INVISIBLE);
    }

    public void setRefreshCallback(RefreshCallback callback) {
        this.callback = callback;
    }

    public void onRefreshComplete() {
        setState(STATE_IDLE);
        moveContent(0);
    }

    private View content() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canContentScroll() {
        View content = content();
        return content != null && content.canScrollHorizontally(headerPosition == END ? 1 : -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                boolean towardsHeader = headerPosition == END ? dx < -touchSlop : dx > touchSlop;
                if (header != null && state != STATE_REFRESHING && towardsHeader
                        && Math.abs(dx) > Math.abs(ev.getY() - downY) && !canContentScroll()) {
                    dragging = true;
                    setState(STATE_PULLING);
                    if (callback != null) {
                        callback.onPullStart();
                    }
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        int headerWidth = headerView == null ? 0 : Math.max(headerView.getWidth(), 1);
        float pulled = Math.abs(ev.getX() - downX) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float progress = Math.min(pulled / headerWidth, 1f);
                moveContent(pulled);
                setState(progress >= 1f ? STATE_READY : STATE_PULLING);
                header.onPulling(headerWidth, progress, headerView);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                header.onReleased(headerView);
                if (state == STATE_READY) {
                    setState(STATE_REFRESHING);
                    header.onRefresh(headerView);
                    if (callback != null) {
                        callback.onRefresh();
                    }
                } else {
                    onRefreshComplete();
                }
                return true;
        }
        return true;
    }

    private void moveContent(float distance) {
        View content = content();
        if (content != null) {
            content.setTranslationX(headerPosition == END ? -distance : distance);
        }
        if (headerView != null) {
            headerView.setVisibility(distance > 0 ? VISIBLE : INVISIBLE);
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (header != null) {
                header.onStateChanged(newState, headerView);
            }
        }
    }
}
