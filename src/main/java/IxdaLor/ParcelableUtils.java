package IxdaLor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class ParcelableUtils {
    private ParcelableUtils() {
    }

    /**
     * The drawable as a bitmap that can be parcelled. A drawable without a size gives null.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The intent's extras are unparcelled with this class loader.
     */
    public static void setClassLoader(Intent intent, ClassLoader classLoader) {
        if (intent == null || classLoader == null) {
            return;
        }
        intent.setExtrasClassLoader(classLoader);
    }
}
