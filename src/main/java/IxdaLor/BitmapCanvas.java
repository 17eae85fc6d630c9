/*
 * Keeps the bitmap this canvas draws into reachable as mBitmap, kept in step by the constructor
 * and setBitmap. Its eraseRect makes one rectangle of that bitmap transparent by copying
 * everything else aside, clearing the bitmap and drawing the copy back.
 */
package IxdaLor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Region;

public final class BitmapCanvas extends Canvas {
    public Bitmap mBitmap;

    public BitmapCanvas(Bitmap bitmap) {
        super(bitmap);
        mBitmap = bitmap;
    }

    @Override
    public final void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        mBitmap = bitmap;
    }

    // Clears the given rectangle by keeping only the part of the bitmap outside it.
    public final void eraseRect(float left, float top, float right, float bottom) {
        RectF eraseArea = new RectF(left, top, right, bottom);
        RectF bounds = new RectF(0.0f, 0.0f, (float) mBitmap.getWidth(), (float) mBitmap.getHeight());
        Region.Op op = Region.Op.XOR;
        Bitmap kept = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(kept);
        // Intersecting with the erase area and then XOR-ing with the full bounds leaves a clip of
        // the bitmap minus the rectangle. For a 100x100 bitmap and (10,10,30,30), only that 20x20
        // square stays transparent in kept.
        canvas.clipRect(eraseArea);
        canvas.clipRect(bounds, op);
        canvas.drawBitmap(mBitmap, 0.0f, 0.0f, null);
        if (kept != null && !kept.isRecycled()) {
            mBitmap.eraseColor(Color.TRANSPARENT);
            drawBitmap(kept, 0.0f, 0.0f, null);
            kept.recycle();
        }
    }
}
