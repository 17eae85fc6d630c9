package IxdaLor;

import android.graphics.Canvas;

import AndyTwoBigNews.CanvasDrawState;

import org.json.JSONArray;

public final class SetTextBaselineOp implements CanvasOp {
    @Override
    public final String getName() {
        return "setTextBaseline";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        if (args.length() < 1) {
            return false;
        }
        String baseline = args.optString(0);
        CanvasDrawState.TextBaseline value;
        if ("top".equals(baseline)) {
            value = CanvasDrawState.TextBaseline.TOP;
        } else if ("middle".equals(baseline)) {
            value = CanvasDrawState.TextBaseline.MIDDLE;
        } else if ("bottom".equals(baseline)) {
            value = CanvasDrawState.TextBaseline.BOTTOM;
        } else if ("normal".equals(baseline)) {
            value = CanvasDrawState.TextBaseline.NORMAL;
        } else {
            return false;
        }
        context.strokePaint.textBaseline = value;
        context.fillPaint.textBaseline = value;
        return true;
    }
}
