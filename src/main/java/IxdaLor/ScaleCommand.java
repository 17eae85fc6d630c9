/*
 * Handles the scale canvas command, using the first two arguments as the x and y scale factors.
 */
package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;

public final class ScaleCommand implements CanvasOp {
    @Override
    public final String getName() {
        return "scale";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        if (args.length() < 2) return false;

        // optDouble yields NaN for an argument that isn't a number.
        float scaleX = (float) args.optDouble(0);
        float scaleY = (float) args.optDouble(1);
        canvas.scale(scaleX, scaleY);
        return true;
    }
}
