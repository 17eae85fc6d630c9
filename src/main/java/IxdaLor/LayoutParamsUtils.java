/*
 * Builds layout params that fit the type of the parent container. ensureLayoutParams fills in a
 * match-parent default, and only when none is given and the view is an AbsoluteLayout or
 * FrameLayout. createLayoutParams reads width, height, top and left from JSON and scales them by
 * the screen density. It then places the offsets as FrameLayout margins or AbsoluteLayout
 * coordinates, and drops them for any other parent.
 */
package IxdaLor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import org.json.JSONObject;

public class LayoutParamsUtils {
    /**
     * A non-null input comes back unchanged, and for any other view type a null input stays null.
     */
    public static ViewGroup.LayoutParams ensureLayoutParams(View view, ViewGroup.LayoutParams layoutParams) {
        if (layoutParams == null) {
            if (view instanceof AbsoluteLayout) {
                // Passes -1 for both the x and y position arguments.
                layoutParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, -1, -1);
            } else if (view instanceof FrameLayout) {
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        return layoutParams;
    }

    public static ViewGroup.LayoutParams createLayoutParams(ViewGroup viewGroup, JSONObject json, int defaultWidth, int defaultHeight) {
        double top;
        ViewGroup.LayoutParams layoutParams;
        double left;
        double width;
        double height;
        double density = DensityUtils2.getDensity(viewGroup.getContext());
        if (json != null) {
            // optDouble gives NaN for a missing or non-numeric key, and NaN times density stays
            // NaN; for example, width 100 at density 2.0 becomes 200 pixels.
            width = json.optDouble("width") * density;
            height = json.optDouble("height") * density;
            top = json.optDouble("top") * density;
            left = json.optDouble("left") * density;
        } else {
            height = 0.0d;
            width = 0.0d;
            top = 0.0d;
            left = 0.0d;
        }
        // a missing (NaN) or non-positive size falls back to the default
        if (!(width > 0.0d)) {
            width = (double) defaultWidth;
        }
        if (!(height > 0.0d)) {
            height = (double) defaultHeight;
        }
        if (viewGroup instanceof FrameLayout) {
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int) width, (int) height);
            layoutParams = frameParams;
            // The int cast truncates toward zero, and a NaN offset casts to 0.
            frameParams.leftMargin = (int) left;
            frameParams.topMargin = (int) top;
        } else if (viewGroup instanceof AbsoluteLayout) {
            layoutParams = new AbsoluteLayout.LayoutParams((int) width, (int) height, (int) left, (int) top);
        } else {
            // Other parents keep only the size, so top and left are lost.
            layoutParams = new ViewGroup.LayoutParams((int) width, (int) height);
        }
        return layoutParams;
    }
}
