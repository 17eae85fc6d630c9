package c.l.a.views.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 应用图标：下载中时用半透明遮罩盖住未完成的部分，暂停时遮罩变深
 */
public class CoverView extends ImageView {
    private final Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 100;
    private boolean paused;

    public CoverView(Context context) {
        super(context);
    }

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void pauseLoading() {
        paused = true;
        invalidate();
    }

    public void resumeLoading() {
        paused = false;
        invalidate();
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress >= 100 && !paused) {
            return;
        }
        coverPaint.setColor(paused ? Color.argb(160, 0, 0, 0) : Color.argb(110, 0, 0, 0));
        float coverBottom = getHeight() * (100 - progress) / 100f;
        canvas.drawRect(0, 0, getWidth(), paused ? getHeight() : coverBottom, coverPaint);
    }
}
