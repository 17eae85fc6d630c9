/*
 * A LinearLayoutManager whose animated scrolls to a position run through a CustomSmoothScroller
 * instead of the default scroller, so that class decides how the scroll moves; both constructors
 * only forward to the superclass.
 */
package c.l.a.netease.custom;

import IxdaLor.CustomSmoothScroller;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AdvertiseLinearLayoutManager extends LinearLayoutManager {
    public AdvertiseLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public AdvertiseLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Each call builds a fresh scroller from the RecyclerView's context; the State argument is
        // not used.
        final CustomSmoothScroller smoothScroller = new CustomSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
