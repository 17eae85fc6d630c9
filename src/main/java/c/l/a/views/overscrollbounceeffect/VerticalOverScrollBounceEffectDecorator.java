package c.l.a.views.overscrollbounceeffect;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets a list follow the finger past its top or bottom edge, at a third of the drag, and springs
 * it back when the finger lifts.
 */
public class VerticalOverScrollBounceEffectDecorator implements View.OnTouchListener {
    private static final float DRAG_RATIO = 1f / 3f;
    private static final long BOUNCE_BACK_DURATION = 300;

    private final RecyclerViewOverScrollDecorAdapter adapter;
    private float lastY;
    private boolean dragging;

    public VerticalOverScrollBounceEffectDecorator(RecyclerViewOverScrollDecorAdapter adapter) {
        this.adapter = adapter;
        adapter.getView().setOnTouchListener(this);
        adapter.getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                float offset = v.getTranslationY() + dy * DRAG_RATIO;
                boolean pullDown = offset > 0 || (offset == 0 && dy > 0);
                if ((pullDown && adapter.isInAbsoluteStart()) || (!pullDown && adapter.isInAbsoluteEnd() && dy != 0)) {
                    dragging = true;
                    v.setTranslationY(offset);
                    return true;
                }
                if (dragging) {
                    v.setTranslationY(0);
                    dragging = false;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    v.animate().translationY(0).setDuration(BOUNCE_BACK_DURATION).start();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
