/*
 * Handles the setFontSize canvas command by making the first argument the text size of both the
 * fill and stroke paints, so filled and outlined text match.
 */
package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;

public final class FontSizeCommand implements CanvasOp {
    @Override
    public final String getName() {
        return "setFontSize";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        if (args.length() <= 0) return false;

        int fontSize = DisplayUtil.readRoundedPx(args, 0);
        context.fillPaint.setTextSize((float) fontSize);
        context.strokePaint.setTextSize((float) fontSize);
        return true;
    }
}
