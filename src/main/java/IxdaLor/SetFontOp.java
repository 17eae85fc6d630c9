package IxdaLor;

import android.graphics.Canvas;
import android.graphics.Typeface;

import org.json.JSONArray;

public final class SetFontOp implements CanvasOp {
    @Override
    public final String getName() {
        return "setFont";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        if (args.length() < 1) {
            return false;
        }
        // A CSS font shorthand such as "italic bold 20px sans-serif": style and weight words,
        // then the size in px, then the family.
        String[] parts = args.optString(0).trim().split("\\s+");
        int style = Typeface.NORMAL;
        String family = null;
        boolean sized = false;
        for (String part : parts) {
            if (sized) {
                family = family == null ? part : family + " " + part;
            } else if ("italic".equals(part) || "oblique".equals(part)) {
                style |= Typeface.ITALIC;
            } else if ("bold".equals(part)) {
                style |= Typeface.BOLD;
            } else if (part.endsWith("px")) {
                try {
                    float size = DisplayUtil.dpToPx(Float.parseFloat(part.substring(0, part.length() - 2)));
                    context.strokePaint.setTextSize(size);
                    context.fillPaint.setTextSize(size);
                    sized = true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }
        if (!sized) {
            return false;
        }
        context.strokePaint.setFontStyle(style);
        context.fillPaint.setFontStyle(style);
        if (family != null) {
            context.strokePaint.setFontFamily(family);
            context.fillPaint.setFontFamily(family);
        }
        return true;
    }
}
