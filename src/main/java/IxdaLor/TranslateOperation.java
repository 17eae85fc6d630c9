/*
 * Shifts the canvas origin by x and y read in dp, adding to any transform already set; with fewer
 * than two values it returns false.
 */
package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;

public final class TranslateOperation implements CanvasOp {
    @Override
    public final String getName() {
        return "translate";
    }

    @Override
    public final boolean apply(final CanvasContext ctx, Canvas canvas, JSONArray args) {
        if (args.length() < 2) {
            return false;
        }
        float x = DisplayUtil.readDpToPx(args, 0);
        float y = DisplayUtil.readDpToPx(args, 1);
        canvas.translate(x, y);
        return true;
    }
}
