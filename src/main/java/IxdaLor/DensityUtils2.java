package IxdaLor;

import android.content.Context;

/**
 * dp 与像素换算
 */
public class DensityUtils2 {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dip(Context context, float dp) {
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dip(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip(context, dp);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
