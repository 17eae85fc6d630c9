/*
 * Copies a bitmap into a canvas rectangle: the rectangle at indexes 0 to 3 is cleared or covered
 * first, then the bitmap at index 4 is stretched over it.
 */
package IxdaLor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import org.json.JSONArray;

public final class PutImageDataOperation implements CanvasOp {
    @Override
    public final String getName() {
        return "__setPixels";
    }

    @Override
    public final boolean apply(final CanvasContext ctx, Canvas canvas, JSONArray args) {
        final int x = DisplayUtil.readRoundedPx(args, 0);
        final int y = DisplayUtil.readRoundedPx(args, 1);
        final int w = DisplayUtil.readRoundedPx(args, 2);
        final int h = DisplayUtil.readRoundedPx(args, 3);
        // A hardware canvas is erased only when it is a BitmapCanvas and is otherwise covered with
        // overlayPaint if one is set; a software canvas gets the CLEAR paint unless an overlay
        // paint is set.
        if (canvas.isHardwareAccelerated()) {
            if (canvas instanceof BitmapCanvas) {
                ((BitmapCanvas) canvas).eraseRect(x, y, x + w, y + h);
            } else if (ctx.overlayPaint != null) {
                canvas.drawRect(x, y, x + w, y + h, ctx.overlayPaint);
            }
        } else if (ctx.overlayPaint == null) {
            canvas.drawRect(x, y, x + w, y + h, ctx.clearPaint);
        } else {
            canvas.drawRect(x, y, x + w, y + h, ctx.overlayPaint);
        }
        try {
            // If the value is missing, not a bitmap, null or recycled, the method returns false,
            // and the area has already been cleared by then.
            Bitmap image = (Bitmap) args.get(4);
            if (image == null || image.isRecycled()) {
                return false;
            }
            canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new RectF(x, y, x + w, y + h), ctx.strokePaint);
            return true;
        } catch (Throwable e) {
        }
        return false;
    }
}
