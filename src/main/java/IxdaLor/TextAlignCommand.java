package IxdaLor;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.json.JSONArray;

/**
 * Canvas operation "setTextAlign" that sets the same alignment on both the stroke and fill paints.
 * An empty parameter array returns false. Otherwise it returns true, even when the value is none
 * of left, right or center, in which case alignment is left unchanged.
 */
public final class TextAlignCommand implements CanvasOp {

    @Override
    public final String getName() {
        return "setTextAlign";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray params) {

        if (params.length() <= 0) {
            return false;
        }

        // Matching ignores case, so "CENTER" and "center" both select centre alignment.
        String align = params.optString(0);

        if ("left".equalsIgnoreCase(align)) {

            context.strokePaint.setTextAlign(Paint.Align.LEFT);
            context.fillPaint.setTextAlign(Paint.Align.LEFT);

        } else if ("right".equalsIgnoreCase(align)) {

            context.strokePaint.setTextAlign(Paint.Align.RIGHT);
            context.fillPaint.setTextAlign(Paint.Align.RIGHT);

        } else if ("center".equalsIgnoreCase(align)) {

            context.strokePaint.setTextAlign(Paint.Align.CENTER);
            context.fillPaint.setTextAlign(Paint.Align.CENTER);

        }

        return true;
    }
}
