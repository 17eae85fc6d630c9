/*
 * A RecyclerView that declines to intercept a gesture once the gesture becomes mostly horizontal,
 * so its item views keep sideways swipes. Vertical and tiny movements still reach RecyclerView's
 * own interception and can start scrolling. Start coordinates from ACTION_DOWN are compared with
 * each move, and a flag remembers a horizontal verdict until the next down or cancel.
 */
package c.l.a.baseclass.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class RecyclerViewForHome extends RecyclerView {
    private float initialX;
    private float initialY;
    private boolean beingDragged;
    private final int touchSlop;

    public RecyclerViewForHome(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RecyclerViewForHome(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // The action is read unmasked, so a second finger's pointer-down and pointer-up events
        // match no case and go to the parent class. getX and getY read the first pointer.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                initialX = event.getX();
                initialY = event.getY();
                beingDragged = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (beingDragged) {
                    return false;
                }
                float curX = event.getX();
                float curY = event.getY();

                float offsetX = Math.abs(initialX - curX);
                float offsetY = Math.abs(initialY - curY);

                // Distances are absolute values. For example, a move from x=100 to x=85 with y
                // changing by 4 gives offsets of 15 and 4, which beats a slop of 8 and counts as
                // horizontal.
                if (offsetX > touchSlop && offsetX > offsetY) {
                    beingDragged = true;
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                beingDragged = false;
                break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
