/*
 * Pager title that scales with swipe progress, calling the parent's onEnter and onLeave first and
 * then setting both axes, so it grows from mMinScale to full size on enter and shrinks back on
 * leave.
 */
package c.l.a.views.customviews;

import IxdaLor.ColorPagerTitleView;

import android.content.Context;

public class ScaleTransitionPagerTitleView extends ColorPagerTitleView {
    private float mMinScale = 0.9f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Linear from mMinScale at percent 0 to 1.0 at percent 1: with 0.9 and 0.5, scale is 0.95.
        setScaleX(mMinScale + (1.0f - mMinScale) * enterPercent);
        setScaleY(mMinScale + (1.0f - mMinScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // The mirror of onEnter: percent 0 gives 1.0 and percent 1 gives mMinScale.
        setScaleX((mMinScale - 1.0f) * leavePercent + 1.0f);
        setScaleY((mMinScale - 1.0f) * leavePercent + 1.0f);
    }

    public float getMinScale() {
        return mMinScale;
    }

    /**
     * Only the field changes; the current scale updates on the next onEnter or onLeave.
     */
    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }
}
