package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;

public final class SetTextDecorationOp implements CanvasOp {
    @Override
    public final String getName() {
        return "setTextDecoration";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        if (args.length() < 1) {
            return false;
        }
        String decoration = args.optString(0);
        boolean underline = decoration.contains("underline");
        boolean strike = decoration.contains("line-through") || decoration.contains("overline");
        context.strokePaint.setUnderlineText(underline);
        context.fillPaint.setUnderlineText(underline);
        context.strokePaint.setStrikeThruText(strike);
        context.fillPaint.setStrikeThruText(strike);
        return true;
    }
}
