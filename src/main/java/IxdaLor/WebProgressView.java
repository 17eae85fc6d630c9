package IxdaLor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A thin bar across the top of a web view, as wide as the share of the page loaded so far; it
 * hides when the page is done.
 */
public class WebProgressView extends View implements ProgressView {
    private final Paint paint = new Paint();
    private final float barHeight;
    private int progress;

    public WebProgressView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#FF5A3C"));
        barHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * A new page is about to load with this user agent and referer: the bar starts over.
     */
    public void setup(String userAgent, String referer) {
        reset();
    }

    @Override
    public void reset() {
        progress = 0;
        setVisibility(GONE);
        invalidate();
    }

    @Override
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        setVisibility(this.progress >= 100 ? GONE : VISIBLE);
        invalidate();
    }

    @Override
    public void finish() {
        setProgress(100);
    }

    public void complete() {
        finish();
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * progress / 100f, barHeight, paint);
    }
}
