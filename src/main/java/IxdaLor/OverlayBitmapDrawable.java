/*
 * Draws the drawable's own bitmap and then, when set, a second bitmap over it at the canvas origin
 * using the same paint.
 */
package IxdaLor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

public class OverlayBitmapDrawable extends BitmapDrawable{
    public Bitmap overlayBitmap;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (overlayBitmap!=null) {
            canvas.drawBitmap(overlayBitmap,0,0,getPaint());
        }
    }
}
