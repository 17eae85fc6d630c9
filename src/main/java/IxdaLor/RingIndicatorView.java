/*
 * Draws a small red dot with a thin white rim, clipped to a circle. onMeasure rebuilds the
 * circular paths from the measured size, and onDraw paints a white disk and then a red disk 3 px
 * smaller on top.
 */
package IxdaLor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.view.View;

public class RingIndicatorView extends View {

    /**
     * Ring color is fixed for every instance; only fillColor varies.
     */
    static final int RING_COLOR = Color.parseColor("#ff3535");

    int fillColor = Color.WHITE;

    Path clipPath = new Path();
    Path innerPath = new Path();
    Paint paint = new Paint();

    public RingIndicatorView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.save();
        canvas.clipPath(clipPath);
        int size = Math.min(getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(fillColor);
        // Uses the smaller side with integer division. For example, size 11 gives a white disk of
        // radius 5 at (5,5) and a red disk of radius 2 on top, leaving a 3 px white rim.
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        paint.setColor(RING_COLOR);
        canvas.drawCircle(size / 2, size / 2, size / 2 - 3, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        setMeasuredDimension(width, height);

        clipPath.reset();
        innerPath.reset();
        // The clip circle is centred on the measured box with radius width / 2, so it depends on
        // the width only.
        clipPath.addCircle(width / 2, height / 2, width / 2, Path.Direction.CW);
        innerPath.addCircle(width / 2, height / 2, width / 2 - 3, Path.Direction.CW);
    }
}
