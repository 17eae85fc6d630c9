package c.l.a.views.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc shows progress out of maxProgress, drawn clockwise from the top.
 */
public class RoundProgressView extends View {
    private static final float RING_WIDTH = 6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private int outsideColor = Color.parseColor("#ff3535");
    private int insideColor = Color.parseColor("#33ffffff");
    private long maxProgress = 100;
    private long progress = 0;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(RING_WIDTH);
    }

    public void setOutsideColor(int outsideColor) {
        this.outsideColor = outsideColor;
        invalidate();
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    /** At wrap_content the ring is 56dp across, the size its layouts give it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        ringRect.set(RING_WIDTH / 2, RING_WIDTH / 2, size - RING_WIDTH / 2, size - RING_WIDTH / 2);
        paint.setColor(insideColor);
        canvas.drawArc(ringRect, 0, 360, false, paint);
        if (maxProgress > 0) {
            float sweep = 360f * Math.max(0, Math.min(progress, maxProgress)) / maxProgress;
            paint.setColor(outsideColor);
            canvas.drawArc(ringRect, -90, sweep, false, paint);
        }
    }
}
