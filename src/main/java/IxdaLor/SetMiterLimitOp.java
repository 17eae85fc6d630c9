package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;

public final class SetMiterLimitOp implements CanvasOp {
    @Override
    public final String getName() {
        return "setMiterLimit";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        if (args.length() < 1) {
            return false;
        }
        context.strokePaint.setStrokeMiter((float) args.optDouble(0));
        return true;
    }
}
