/*
 * A DrawerLayout that rewrites its parent's size constraints to exact sizes before measuring, so
 * it always fills the size it is offered. On construction it also stores two pixel values
 * converted from 60 and 64 dp, and touch events go straight to DrawerLayout.
 */
package c.l.a.views.customviews;

import IxdaLor.CommonUtils;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NoDrawingLayout extends DrawerLayout {

    private int width;

    private int height;

    public NoDrawingLayout(Context context) {
        super(context);
        init(context);
    }

    public NoDrawingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoDrawingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from every constructor, so both fields are set before the first measure pass.
     */
    private void init(Context context) {
        width = CommonUtils.dipToPx(context, 60.0F);
        height = CommonUtils.dipToPx(context, 64.0F);
    }

    // Forces both dimensions to EXACTLY, as DrawerLayout requires.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the mode is replaced and the size is kept, so an AT_MOST 1080 spec becomes EXACTLY
        // 1080; an UNSPECIFIED spec whose size is 0 becomes an exact 0.
        int widthMode = MeasureSpec.EXACTLY;
        int heightMode = MeasureSpec.EXACTLY;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize,widthMode);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize,heightMode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
