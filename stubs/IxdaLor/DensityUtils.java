// Stand-in for the MagicIndicator library's UIUtil: dp to pixels.
package IxdaLor;

import android.content.Context;

public class DensityUtils {
    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }

    public static int dp2px(Context context, double dpValue) {
        return dip2px(context, dpValue);
    }
}
