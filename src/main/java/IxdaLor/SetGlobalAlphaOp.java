package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;

public final class SetGlobalAlphaOp implements CanvasOp {
    @Override
    public final String getName() {
        return "setGlobalAlpha";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        if (args.length() < 1) {
            return false;
        }
        float alpha = (float) args.optDouble(0, 1);
        // Values above 1 are read on the 0-255 scale.
        if (alpha > 1) {
            alpha = alpha / 255f;
        }
        context.strokePaint.setGlobalAlpha(alpha);
        context.fillPaint.setGlobalAlpha(alpha);
        return true;
    }
}
