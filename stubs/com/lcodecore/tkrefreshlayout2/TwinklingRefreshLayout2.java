// Stand-in for the TwinklingRefreshLayout library's layout, as the app's mini-program pages use
// it: pulling the content down past its top shows the header, and letting go far enough starts a
// refresh, which the listener is told of; finishing it slides the content back.
package com.lcodecore.tkrefreshlayout2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import IxdaLor.HeaderView;
import IxdaLor.Notifier;
import IxdaLor.PageRefreshListener;

public class TwinklingRefreshLayout2 extends FrameLayout {

    private final int touchSlop;
    private final float headerHeight;
    private final float maxHeight;
    private HeaderView headerView;
    private View content;
    private PageRefreshListener listener;
    private boolean enableRefresh = true;
    private boolean refreshing;
    private float downY;
    private float offset;

    public TwinklingRefreshLayout2(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        headerHeight = 60 * density;
        maxHeight = 120 * density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
    }

    public void setHeaderView(HeaderView header) {
        if (headerView != null) {
            removeView(headerView.getView());
        }
        headerView = header;
        if (header != null) {
            addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, (int) headerHeight));
            header.getView().setTranslationY(-headerHeight);
        }
    }

    public HeaderView getHeaderView() {
        return headerView;
    }

    public void setOnRefreshListener(PageRefreshListener listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    /** This stand-in has no footer that loads more, so there is nothing to turn on or off. */
    public void setEnableLoadmore(boolean enable) {
    }

    /** This stand-in does not bounce past the content's ends, so there is nothing to turn on or off. */
    public void setEnableOverScroll(boolean enable) {
    }

    /** Starts a refresh as if the content had been pulled down and let go. */
    public void startRefresh() {
        if (refreshing || !enableRefresh) {
            return;
        }
        refreshing = true;
        setOffset(headerHeight);
        if (headerView != null) {
            headerView.onScrollStart(headerHeight, maxHeight);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /** Finishes the refresh: the header winds up, then the content slides back. */
    public void finishRefreshing() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        if (headerView == null) {
            animateBack();
            return;
        }
        headerView.onNotify(new Notifier() {
            @Override
            public void execute() {
                animateBack();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableRefresh || refreshing || content == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !content.canScrollVertically(-1)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableRefresh || refreshing) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setOffset(Math.max(0, Math.min(maxHeight, (event.getY() - downY) / 2)));
                if (headerView != null) {
                    headerView.onScroll(offset, maxHeight, offset - headerHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (headerView != null) {
                    headerView.onScrollEnd(offset, maxHeight, offset - headerHeight);
                }
                if (offset >= headerHeight) {
                    startRefresh();
                } else {
                    animateBack();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setOffset(float value) {
        offset = value;
        if (content != null) {
            content.setTranslationY(value);
        }
        if (headerView != null) {
            headerView.getView().setTranslationY(value - headerHeight);
        }
    }

    private void animateBack() {
        ValueAnimator animator = ValueAnimator.ofFloat(offset, 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
                if (offset == 0 && headerView != null) {
                    headerView.onAnimationStop();
                }
            }
        });
        animator.start();
    }
}
