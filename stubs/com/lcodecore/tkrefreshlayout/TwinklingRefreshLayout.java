// Stand-in for the TwinklingRefreshLayout library's layout, as the app's web pages use it: in
// pure scroll mode it only holds its content, which scrolls by itself, and never refreshes.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    public TwinklingRefreshLayout(Context context) {
        super(context);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Pure scroll mode: no refresh and no loading more, which is all this stand-in does. */
    public void setPureScrollModeOn() {
    }
}
