/*
 * Converts dp sizes read from JSON arrays into pixels and reads colours from JSON arrays. init
 * must run once with a Context; until then dpToPx returns its input unscaled.
 */
package IxdaLor;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

import org.json.JSONArray;
import org.json.JSONException;

public class DisplayUtil {

    private static DisplayMetrics dm;

    public static void init(Context context) {
        dm = context.getResources().getDisplayMetrics();
    }

    public static float readDpToPx(JSONArray array, int index) {
        return array != null ? dpToPx((float) array.optDouble(index, 0)) : 0;
    }

    /**
     * Unlike the other readers, this throws when index 0 is missing or not a number.
     */
    public static int readRoundedPx(JSONArray array) throws JSONException {
        return Math.round(dpToPx((float) array.getDouble(0)));
    }

    public static int readRoundedPx(JSONArray array, int index) {
        return array != null ? Math.round(dpToPx((float) array.optDouble(index, 0))) : 0;
    }

    public static float dpToPx(float dp) {
        if (dm == null) {
            return dp;
        }
        return (dp * dm.density);
    }

    /**
     * Three entries give an opaque RGB colour; four or more use index 3 as alpha. Each channel is
     * masked with & 0xff, so 300 becomes 44, and fewer than three entries give TRANSPARENT.
     */
    public static int parseColor(JSONArray array) {
        if (array == null || array.length() < 3) {
            return Color.TRANSPARENT;
        }

        if (array.length() == 3) {
            return Color.rgb(array.optInt(0) & 0xff, array.optInt(1) & 0xff, array.optInt(2) & 0xff);
        }

        return Color.argb(array.optInt(3) & 0xff, array.optInt(0) & 0xff, array.optInt(1) & 0xff, array.optInt(2) & 0xff);
    }
}
