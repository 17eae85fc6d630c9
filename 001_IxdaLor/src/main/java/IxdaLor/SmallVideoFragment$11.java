package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Both callbacks are empty; playback follows scroll-idle and visibility changes instead.
 */
class SmallVideoFragment$11 implements RecyclerView.OnChildAttachStateChangeListener {
    final SmallVideoFragment fragment;

    SmallVideoFragment$11(SmallVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }
}
