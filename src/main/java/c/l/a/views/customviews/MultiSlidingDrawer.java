package c.l.a.views.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * 抽屉：打开、关闭时通知监听者，拖动时报告把手离收起位置的距离
 */
public class MultiSlidingDrawer extends SlidingDrawer {

    public interface StateListener {
        void onDrawerOpened();

        void onDrawerClosed();

        void scrollMove(float moveposition);

        void startAnimateOpen();

        void startAnimateClose();
    }

    private StateListener stateListener;
    private int lastHandleTop = -1;

    public MultiSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void animateOpen() {
        if (stateListener != null) {
            stateListener.startAnimateOpen();
        }
        super.animateOpen();
    }

    @Override
    public void animateClose() {
        if (stateListener != null) {
            stateListener.startAnimateClose();
        }
        super.animateClose();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View handle = getHandle();
        int top = handle.getTop();
        if (isMoving() && top != lastHandleTop && stateListener != null) {
            stateListener.scrollMove(getHeight() - handle.getHeight() - top);
        }
        lastHandleTop = top;
    }
}
