package IxdaLor;

import c.l.a.R;

/**
 * The app's styleable attribute arrays, grouped by the views that read them.
 */
public final class StyleableAttrs {

    public static final class LayoutAttrs {
        /** fl_height, fl_width, fl_standard of ProportionRelativeLayout, in that order. */
        public static final int[] FiexedLayout = R.styleable.FiexedLayout;
    }
}
