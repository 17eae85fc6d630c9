/*
 * Glide Transformation that redraws a bitmap with a chosen set of corners rounded. The constructor
 * takes Glide's bitmap pool and fixes the radius and corner type. transform then paints the source
 * through a BitmapShader onto a pooled ARGB_8888 bitmap of the same size, filling plain rectangles
 * where corners stay square and quarter-circle wedges where they are rounded. updateDiskCacheKey
 * feeds a fixed key plus the radius and corner type, so Glide caches each variant separately.
 */
package IxdaLor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class RoundCornersTransform implements Transformation<Bitmap> {

    private static Charset charset = Charset.forName("UTF-8");
    /**
     * Written first into every disk cache key; encoding it through charset as UTF-8 keeps the
     * bytes the same on every device.
     */
    private static final byte[] keyBytes = ("c.l.a.utils.glideprofile.RoundCornersTransformation").getBytes(charset);

    private BitmapPool bitmapPool;
    private int radius;
    /**
     * Twice the radius: the width and height of the bounding box of each corner arc.
     */
    private int diameter;

    /**
     * ALL falls to the default branch, which draws a single rounded rectangle.
     */
    private CornerType cornerType = CornerType.ALL;

    /**
     * radius is in pixels of the loaded bitmap, because transform draws in source coordinates;
     * diameter is computed once here.
     */
    public RoundCornersTransform(Context context, int radius, CornerType cornerType) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.cornerType = cornerType;
        this.radius = radius;
        this.diameter = this.radius * 2;
    }

    @Override
    public int hashCode() {
        // Every instance returns this same value, whatever its radius or corner type.
        return ("c.l.a.utils.glideprofile.RoundCornersTransformation").hashCode();
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        int width = source.getWidth();
        int height = source.getHeight();
        int left, right, top, bottom;
        left = top = 0;
        right = width;
        bottom = height;

        // Reuses a pooled bitmap of the exact size when Glide has one and otherwise allocates;
        // ARGB_8888 has an alpha channel, so the cut-away corners can be transparent.
        Bitmap bitmap = this.bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Every shape below is filled with the source's own pixels through this shader; CLAMP
        // repeats edge pixels if a shape reaches past the source, and anti-aliasing smooths the
        // arc edges.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));

        // Each case tiles the image from rectangles plus one pie wedge per rounded corner.
        // Example, LEFT_TOP with width 100, height 80 and radius 10: the rect 10..100 by 0..80
        // covers everything right of the corner column, the rect 0..10 by 10..80 fills that column
        // below the corner, and the arc in box 0..20 by 0..20, starting at 180 degrees and
        // sweeping 90, fills the rounded top-left quarter.
        switch (this.cornerType) {
            case LEFT_TOP:
                canvas.drawRect(new RectF(radius, top, right, bottom), paint);
                canvas.drawRect(new RectF(left, radius, radius, height), paint);
                canvas.drawArc(new RectF(left, top, diameter, diameter), 180, 90, true, paint);
                break;

            case LEFT_BOTTOM:
                canvas.drawRect(new RectF(left, top, right, height - radius), paint);
                canvas.drawRect(new RectF(radius, height - radius, right, bottom), paint);
                canvas.drawArc(new RectF(left, height - diameter, diameter, bottom), 90, 90, true, paint);
                break;

            case RIGHT_TOP:
                canvas.drawRect(new RectF(left, top, width - radius, bottom), paint);
                canvas.drawRect(new RectF(width - radius, radius, right, height), paint);
                canvas.drawArc(new RectF(width - diameter, top, right, diameter), 270, 90, true, paint);
                break;

            case RIGHT_BOTTOM:
                canvas.drawRect(new RectF(left, top, right, height - radius), paint);
                canvas.drawRect(new RectF(left, height - radius, width - radius, bottom), paint);
                canvas.drawArc(new RectF(width - diameter, height - diameter, right, bottom), 0, 90, true, paint);
                break;

            // With two rounded corners on one side, the side strip is filled only between radius
            // and height - radius, and one wedge is drawn at each end.
            case LEFT:
                canvas.drawRect(new RectF(radius, top, right, bottom), paint);
                canvas.drawRect(new RectF(left, radius, radius, height - radius), paint);
                canvas.drawArc(new RectF(left, top, diameter, diameter), 180, 90, true, paint);
                canvas.drawArc(new RectF(left, height - diameter, diameter, bottom), 90, 90, true, paint);
                break;

            case RIGHT:
                canvas.drawRect(new RectF(left, top, width - radius, bottom), paint);
                canvas.drawRect(new RectF(width - radius, radius, right, height - radius), paint);
                canvas.drawArc(new RectF(width - diameter, top, right, diameter), 270, 90, true, paint);
                canvas.drawArc(new RectF(width - diameter, height - diameter, right, bottom), 0, 90, true, paint);
                break;

            case BOTTOM:
                canvas.drawRect(new RectF(left, top, right, height - radius), paint);
                canvas.drawRect(new RectF(radius, height - radius, width - radius, bottom), paint);
                canvas.drawArc(new RectF(left, height - diameter, diameter, bottom), 90, 90, true, paint);
                canvas.drawArc(new RectF(width - diameter, height - diameter, right, bottom), 0, 90, true, paint);
                break;

            case TOP:
                canvas.drawRect(new RectF(left, radius, right, height), paint);
                canvas.drawRect(new RectF(radius, top, width - radius, radius), paint);
                canvas.drawArc(new RectF(left, top, diameter, diameter), 180, 90, true, paint);
                canvas.drawArc(new RectF(width - diameter, top, right, diameter), 270, 90, true, paint);
                break;

            default:
                canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);
                break;
        }

        // Wraps the new bitmap so that Glide returns it to the same pool when the resource is
        // released.
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // radius and cornerType follow the fixed key, e.g. radius 10 with TOP adds the text
        // 10_TOP, so images with different corners get different disk cache entries.
        messageDigest.update(keyBytes);
        messageDigest.update((radius + "_" + cornerType).getBytes(charset));
    }


    /**
     * Chooses which corners are rounded; ALL rounds all four.
     */
    public enum CornerType {
        ALL,
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM,
        LEFT,
        RIGHT,
        BOTTOM,
        TOP,
    }
}
