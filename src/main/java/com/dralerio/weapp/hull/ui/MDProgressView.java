package com.dralerio.weapp.hull.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 转圈的加载指示：一段圆弧不停旋转，显示时才转动
 */
public class MDProgressView extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float startAngle;

    public MDProgressView(Context context) {
        this(context, null);
    }

    public MDProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        arcPaint.setColor(0xff000000);
    }

    public void setArcColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        arcPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * 1 draws the arc white for dark bars, 0 black for light ones.
     */
    public void setLightStyle(int style) {
        setArcColor(style == 1 ? 0xffffffff : 0xff000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = arcPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, startAngle, 270, false, arcPaint);
        if (getVisibility() == VISIBLE) {
            startAngle = (startAngle + 10) % 360;
            postInvalidateDelayed(16);
        }
    }
}
