/*
 * Canvas op that clears a rectangle given in dp as left, top, width and height, with each value
 * converted to pixels. How it clears depends on the canvas. A hardware-accelerated BitmapCanvas
 * erases the area directly. Any other canvas is painted with the context's overlay paint, and a
 * software canvas falls back to the clear paint when no overlay paint is set.
 */
package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;

public final class ClearRect implements CanvasOp {
    @Override
    public final String getName() {
        return "clearRect";
    }

    @Override
    public final boolean apply(final CanvasContext context, Canvas canvas, JSONArray args) {
        // Fewer than four arguments returns false without drawing anything.
        if (args.length() < 4) {
            return false;
        }
        float left = DisplayUtil.readDpToPx(args, 0);
        float top = DisplayUtil.readDpToPx(args, 1);
        float width = DisplayUtil.readDpToPx(args, 2);
        float height = DisplayUtil.readDpToPx(args, 3);
        if (canvas.isHardwareAccelerated()) {
            if (canvas instanceof BitmapCanvas) {
                BitmapCanvas bitmapCanvas = (BitmapCanvas)canvas;
                bitmapCanvas.eraseRect(left, top, left + width, top + height);
            } else {
                // On an accelerated canvas that is not a BitmapCanvas there is no clearPaint
                // fallback, so a null overlay paint makes the op return false.
                if (context.overlayPaint != null) {
                    canvas.drawRect(left, top, left + width, top + height, context.overlayPaint);
                } else {
                    return false;
                }
            }
        } else {
            if (context.overlayPaint != null) {
                canvas.drawRect(left, top, left + width, top + height, context.overlayPaint);
            } else {
                canvas.drawRect(left, top, left + width, top + height, context.clearPaint);
            }
        }

        return true;
    }
}
