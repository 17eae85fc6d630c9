package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;

public final class SetLineWidthOp implements CanvasOp {
    @Override
    public final String getName() {
        return "setLineWidth";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        if (args.length() < 1) {
            return false;
        }
        context.strokePaint.setStrokeWidth(DisplayUtil.readDpToPx(args, 0));
        return true;
    }
}
