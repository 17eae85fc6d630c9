package c.l.a.home;

import IxdaLor.TouchInterceptRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The list on the second page of VerticalSlideExt. While a downward drag starts at its top it
 * publishes a shared flag that lets the parent pull the second page back down.
 */
public class VerticalRecyclerViewExtBottom extends TouchInterceptRecyclerView {

    private static boolean isTop = false;
    private float touchDownY;

    public VerticalRecyclerViewExtBottom(Context context) {
        super(context);
    }

    public VerticalRecyclerViewExtBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                isTop = e.getY() > touchDownY && !canScrollVertically(-1);
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    public static boolean getIsTop() {
        return isTop;
    }

    public static void resetIsTop() {
        isTop = false;
    }
}
