package c.l.a.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Three-by-three lucky wheel. The centre cell starts the draw; the eight around it are the prizes,
 * lit in turn clockwise until the one whose id the server picked. A tap after the result reports
 * the click.
 */
public class LotteryView extends View {

    public interface onLuckyClickLinster {
        void onClick(boolean isDraw);
    }

    public interface onClickLinster {
        void onClick(boolean isClick);
    }

    /** List positions of the outer cells in clockwise order. */
    private static final int[] RING = {0, 1, 2, 5, 8, 7, 6, 3};

    private List<LuckyRewardListData> mInfoResList = new ArrayList<>();
    private boolean isDraw;
    private boolean running;
    private boolean finished;
    private int mLuckNum = -1;
    private int current = -1;
    private onLuckyClickLinster luckyClickLinster;
    private onClickLinster clickLinster;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LotteryView(Context context) {
        this(context, null);
    }

    public LotteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(28);
    }

    public void setmInfoResList(List<LuckyRewardListData> list) {
        mInfoResList = list;
        invalidate();
    }

    public void setDraw(boolean draw) {
        isDraw = draw;
    }

    public void setmLuckNum(int luckNum) {
        mLuckNum = luckNum;
    }

    public void setOnLuckyClickLinster(onLuckyClickLinster linster) {
        luckyClickLinster = linster;
    }

    public void setOnClickLinster(onClickLinster linster) {
        clickLinster = linster;
    }

    /**
     * Runs at least two turns, then stops on the ring cell whose prize id is mLuckNum.
     */
    public void onLuckyStart() {
        int target = 0;
        for (int i = 0; i < RING.length; i++) {
            if (RING[i] < mInfoResList.size() && mInfoResList.get(RING[i]).getId() == mLuckNum) {
                target = i;
            }
        }
        final int steps = RING.length * 2 + target;
        running = true;
        step(0, steps);
    }

    private void step(final int index, final int steps) {
        current = RING[index % RING.length];
        invalidate();
        if (index >= steps) {
            running = false;
            finished = true;
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                step(index + 1, steps);
            }
        }, 50 + index * 5);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || running) {
            return true;
        }
        if (finished) {
            if (clickLinster != null) {
                clickLinster.onClick(true);
            }
        } else if (!isDraw && luckyClickLinster != null) {
            int cell = (int) (event.getY() * 3 / getHeight()) * 3 + (int) (event.getX() * 3 / getWidth());
            if (cell == 4) {
                luckyClickLinster.onClick(isDraw);
            }
        }
        return true;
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
            paint.setColor(i == 4 ? Color.rgb(0xEA, 0x54, 0x2D) : i == current ? Color.rgb(0xFF, 0xCA, 0x28) : Color.rgb(0xFF, 0xF3, 0xE0));
            canvas.drawRect(left + 4, top + 4, left + cw - 4, top + ch - 4, paint);
            paint.setColor(i == 4 ? Color.WHITE : Color.rgb(0x14, 0x19, 0x2D));
            String text = i == 4 ? "抽奖" : i < mInfoResList.size() ? mInfoResList.get(i).getName() : "";
            // a long prize name shrinks to its cell
            paint.setTextSize(28);
            paint.setTextSize(Math.min(28, 28 * (cw - 12) / Math.max(paint.measureText(text), 1)));
            canvas.drawText(text, left + cw / 2, top + ch / 2 + 10, paint);
        }
    }
}
