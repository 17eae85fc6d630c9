package IxdaLor;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.json.JSONArray;

public final class SetLineJoinOp implements CanvasOp {
    @Override
    public final String getName() {
        return "setLineJoin";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        if (args.length() < 1) {
            return false;
        }
        String join = args.optString(0);
        if ("round".equals(join)) {
            context.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        } else if ("bevel".equals(join)) {
            context.strokePaint.setStrokeJoin(Paint.Join.BEVEL);
        } else if ("miter".equals(join)) {
            context.strokePaint.setStrokeJoin(Paint.Join.MITER);
        } else {
            return false;
        }
        return true;
    }
}
