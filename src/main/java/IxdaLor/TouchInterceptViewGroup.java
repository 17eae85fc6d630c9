package IxdaLor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Base of a container that lays out its children itself and decides in onInterceptTouchEvent when
 * a drag is taken from them, as the lists in it allow through TouchInterceptRecyclerView.
 */
public abstract class TouchInterceptViewGroup extends ViewGroup {

    public TouchInterceptViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
