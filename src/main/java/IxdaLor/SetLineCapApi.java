/*
 * Canvas drawing operation that sets the line cap style on both the fill and stroke paints of a
 * canvas context, taken from the first argument.
 */
package IxdaLor;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.json.JSONArray;

public final class SetLineCapApi implements CanvasOp {
    @Override
    public final String getName() {
        return "setLineCap";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        boolean ret = true;

        // An empty argument list returns false; an unrecognised value such as "bevel" leaves both
        // paints unchanged yet still returns true.
        if (args.length() <= 0) {
            return false;
        }

        String actionValue = args.optString(0);

        if ("butt".equalsIgnoreCase(actionValue)) {
            context.fillPaint.setStrokeCap(Paint.Cap.BUTT);
            context.strokePaint.setStrokeCap(Paint.Cap.BUTT);
        } else if ("round".equalsIgnoreCase(actionValue)) {
            context.fillPaint.setStrokeCap(Paint.Cap.ROUND);
            context.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        } else if ("square".equalsIgnoreCase(actionValue)) {
            context.fillPaint.setStrokeCap(Paint.Cap.SQUARE);
            context.strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        }

        return ret;
    }
}
