package IxdaLor;

import android.view.MotionEvent;
import android.view.View;

class SmallVideoFragment$12 implements View.OnTouchListener {
    final SmallVideoFragment fragment;

    SmallVideoFragment$12(SmallVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes touches while a load runs, so the list cannot be swiped during a
        // load.
        if (fragment.loading) {
            return true;
        }
        return false;
    }
}
