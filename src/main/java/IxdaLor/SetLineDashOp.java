package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;

public final class SetLineDashOp implements CanvasOp {
    @Override
    public final String getName() {
        return "setLineDash";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        if (args.length() < 1) {
            return false;
        }
        JSONArray pattern = args.optJSONArray(0);
        float[] intervals = null;
        if (pattern != null && pattern.length() > 0) {
            // DashPathEffect needs an even count, so an odd pattern is repeated once.
            int count = pattern.length() % 2 == 0 ? pattern.length() : pattern.length() * 2;
            intervals = new float[count];
            for (int i = 0; i < count; i++) {
                intervals[i] = DisplayUtil.readDpToPx(pattern, i % pattern.length());
            }
        }
        context.strokePaint.setLineDash(intervals, DisplayUtil.readDpToPx(args, 1));
        return true;
    }
}
