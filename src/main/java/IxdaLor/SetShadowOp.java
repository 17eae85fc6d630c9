package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;

public final class SetShadowOp implements CanvasOp {
    @Override
    public final String getName() {
        return "setShadow";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        if (args.length() < 4) {
            return false;
        }
        float x = DisplayUtil.readDpToPx(args, 0);
        float y = DisplayUtil.readDpToPx(args, 1);
        float blur = DisplayUtil.readDpToPx(args, 2);
        int color = DisplayUtil.parseColor(args.optJSONArray(3));
        context.strokePaint.setShadowLayer(blur, x, y, color);
        context.fillPaint.setShadowLayer(blur, x, y, color);
        return true;
    }
}
