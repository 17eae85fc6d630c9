package IxdaLor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 原生组件外壳：包住一个原生视图，按 style 画圆角、边框和背景，并决定触点是否交给页面
 */
public class RoundCornerLayout extends FrameLayout {

    private final View innerView;
    private final boolean keepTouches;

    public RoundCornerLayout(Context context, View innerView) {
        this(context, innerView, false);
    }

    /**
     * keepTouches: the wrapped view takes every touch inside it (maps, canvases, cameras), even
     * where the page could scroll.
     */
    public RoundCornerLayout(Context context, View innerView, boolean keepTouches) {
        super(context);
        this.innerView = innerView;
        this.keepTouches = keepTouches;
        addView(innerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getInnerView() {
        return innerView;
    }

    /**
     * The wrapped view when it is an instance of clazz, else null.
     */
    public <T> T findInnerView(Class<T> clazz) {
        return clazz.isInstance(innerView) ? clazz.cast(innerView) : null;
    }

    /**
     * True when the touch at (x, y) should pass through to the page: only for wrappers that do
     * not keep touches, and only when the page itself can scroll.
     */
    public boolean dispatchPoint(int x, int y, boolean pageScrollable) {
        return !keepTouches && pageScrollable;
    }

    /**
     * Applies bgColor, borderColor, borderWidth, borderRadius (dp) and opacity from style.
     * Colours are "#rrggbb" strings or [r, g, b, a] arrays.
     */
    public static void applyStyle(View view, JSONObject style) {
        if (view == null || style == null) {
            return;
        }
        float density = DensityUtils2.getDensity(view.getContext());
        GradientDrawable background = new GradientDrawable();
        background.setColor(readColor(style, "bgColor"));
        background.setCornerRadius((float) style.optDouble("borderRadius", 0) * density);
        int borderWidth = (int) (style.optDouble("borderWidth", 0) * density);
        if (borderWidth > 0) {
            background.setStroke(borderWidth, readColor(style, "borderColor"));
        }
        view.setBackground(background);
        if (style.has("opacity")) {
            view.setAlpha((float) style.optDouble("opacity", 1));
        }
    }

    private static int readColor(JSONObject style, String key) {
        JSONArray array = style.optJSONArray(key);
        if (array != null) {
            return DisplayUtil.parseColor(array);
        }
        String value = style.optString(key, "");
        try {
            return value.isEmpty() ? Color.TRANSPARENT : Color.parseColor(ColorUtils.normalizeColor(value));
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }
}
