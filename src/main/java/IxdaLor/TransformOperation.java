/*
 * Multiplies the current canvas matrix by the six-value affine transform, so unlike setTransform
 * it builds on earlier translate, scale or transform calls.
 */
package IxdaLor;

import android.graphics.Canvas;
import android.graphics.Matrix;

import org.json.JSONArray;
import org.json.JSONException;

public final class TransformOperation implements CanvasOp {
    @Override
    public final String getName() {
        return "transform";
    }

    @Override
    public final boolean apply(final CanvasContext ctx, Canvas canvas, JSONArray args) {
        // With fewer than six values, or a non-numeric scale or skew value, the canvas is left
        // unchanged and false is returned.
        if (args.length() < 6) {
            return false;
        }
        try {
            float scaleX = (float) args.getDouble(0);
            float skewY = (float) args.getDouble(1);
            float skewX = (float) args.getDouble(2);
            float scaleY = (float) args.getDouble(3);
            float offsetX = DisplayUtil.readDpToPx(args, 4);
            float offsetY = DisplayUtil.readDpToPx(args, 5);
            Matrix matrix = new Matrix();
            matrix.reset();
            // Same matrix as setTransform: the six values fill the affine matrix directly.
            // Offsets are in dp.
            matrix.setValues(new float[] {scaleX, skewX, offsetX, skewY, scaleY, offsetY, 0f, 0f, 1f});
            // concat applies the new matrix before the existing one, so after translate(10, 0) a
            // scale of 2 moves a point at x 1 to x 12.
            canvas.concat(matrix);
            return true;
        } catch (JSONException e) {
        }
        return false;
    }
}
