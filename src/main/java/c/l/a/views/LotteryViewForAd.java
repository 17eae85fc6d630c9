package c.l.a.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The turning red packet of the reading-ad dialog: a light runs round the eight outer cells of a
 * three-by-three board while the view is shown. reset() stops it on the first cell.
 */
public class LotteryViewForAd extends View {

    /** List positions of the outer cells in clockwise order. */
    private static final int[] RING = {0, 1, 2, 5, 8, 7, 6, 3};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int step;
    private boolean running;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            step = (step + 1) % RING.length;
            invalidate();
            if (running) {
                postDelayed(this, 100);
            }
        }
    };

    public LotteryViewForAd(Context context) {
        this(context, null);
    }

    public LotteryViewForAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(28);
    }

    public void reset() {
        running = false;
        removeCallbacks(turn);
        step = 0;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = true;
        postDelayed(turn, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        reset();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 3f;
        float ch = getHeight() / 3f;
        for (int i = 0; i < 9; i++) {
            float left = (i % 3) * cw;
            float top = (i / 3) * ch;
            paint.setColor(i == 4 ? Color.rgb(0xEA, 0x54, 0x2D) : i == RING[step] ? Color.rgb(0xFF, 0xCA, 0x28) : Color.rgb(0xFF, 0xF3, 0xE0));
            canvas.drawRect(left + 4, top + 4, left + cw - 4, top + ch - 4, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawText("红包", cw * 1.5f, ch * 1.5f + 10, paint);
    }
}
