package IxdaLor;

import android.graphics.Canvas;
import android.graphics.Paint;

import AndyTwoBigNews.CanvasDrawState;

import org.json.JSONArray;

public final class FillTextOp implements CanvasOp {
    @Override
    public final String getName() {
        return "fillText";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        if (args.length() < 3) {
            return false;
        }
        String text = args.optString(0);
        float x = DisplayUtil.readDpToPx(args, 1);
        float y = DisplayUtil.readDpToPx(args, 2);
        float maxWidth = DisplayUtil.readDpToPx(args, 3);
        CanvasDrawState paint = context.fillPaint;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        if (paint.textBaseline == CanvasDrawState.TextBaseline.TOP) {
            y += Math.abs(metrics.ascent);
        } else if (paint.textBaseline == CanvasDrawState.TextBaseline.MIDDLE) {
            y += Math.abs((-metrics.ascent + metrics.descent) / 2 - metrics.descent);
        } else if (paint.textBaseline == CanvasDrawState.TextBaseline.BOTTOM) {
            y -= Math.abs(metrics.descent);
        }
        float width = paint.measureText(text);
        if (maxWidth <= 0.0f || maxWidth >= width) {
            canvas.drawText(text, x, y, paint);
        } else {
            canvas.save();
            canvas.translate(x, y);
            canvas.scale(maxWidth / width, 1.0f);
            canvas.drawText(text, 0.0f, 0.0f, paint);
            canvas.restore();
        }
        return true;
    }
}
