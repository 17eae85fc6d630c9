/*
 * Draws outlined text with the stroke paint at a dp position, shifting y for the paint's text
 * baseline and squeezing the text horizontally when a positive maximum width is smaller than the
 * text's measured width.
 */
package IxdaLor;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.json.JSONArray;

import AndyTwoBigNews.CanvasDrawState;

public final class StrokeTextOperation implements CanvasOp {
    @Override
    public final String getName() {
        return "strokeText";
    }

    @Override
    public final boolean apply(final CanvasContext ctx, Canvas canvas, final JSONArray args) {
        if (args.length() < 3) {
            return false;
        }

        String text = args.optString(0);
        float x = DisplayUtil.readDpToPx(args, 1);
        float y = DisplayUtil.readDpToPx(args, 2);
        float maxWidth = DisplayUtil.readDpToPx(args, 3);

        Paint.FontMetrics metrics = ctx.strokePaint.getFontMetrics();
        // Text is drawn on the alphabetic baseline, so TOP moves y down by the ascent; MIDDLE
        // moves it by half the full height minus the descent, so ascent -20 and descent 5 give
        // 12.5 - 5 = 7.5.
        if (ctx.strokePaint.textBaseline == CanvasDrawState.TextBaseline.TOP) {
            y += Math.abs(metrics.ascent);
        } else if (ctx.strokePaint.textBaseline == CanvasDrawState.TextBaseline.MIDDLE) {
            y += Math.abs((-metrics.ascent + metrics.descent) / 2 - metrics.descent);
        } else if (ctx.strokePaint.textBaseline == CanvasDrawState.TextBaseline.BOTTOM) {
            y -= Math.abs(metrics.descent);
        }

        Paint paint = ctx.strokePaint;
        float widthDst = paint.measureText(text);
        if (maxWidth <= 0.0f || maxWidth >= widthDst) {
            canvas.drawText(text, x, y, paint);
        } else {
            // Scaling about (x, y) inside save and restore shrinks only this text; a width of 200
            // with a maximum of 100 gives a scale of 0.5.
            canvas.save();
            canvas.translate(x, y);
            float scaleX = maxWidth / widthDst;
            canvas.scale(scaleX, 1.0f);
            canvas.drawText(text, 0.0f, 0.0f, paint);
            canvas.restore();
        }
        return true;
    }
}
