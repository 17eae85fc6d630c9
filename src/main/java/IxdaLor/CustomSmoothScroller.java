package IxdaLor;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * The smooth scroller AdvertiseLinearLayoutManager starts for each smooth scroll.
 */
public class CustomSmoothScroller extends LinearSmoothScroller {

    public CustomSmoothScroller(Context context) {
        super(context);
    }
}
