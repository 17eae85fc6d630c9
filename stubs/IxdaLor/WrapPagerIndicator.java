// Stand-in for the MagicIndicator library's WrapPagerIndicator: a filled rounded box behind the
// selected title that slides with the pager.
package IxdaLor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

public class WrapPagerIndicator extends View implements PagerIndicator {
    private int mVerticalPadding;
    private int mHorizontalPadding;
    private List<View> mTitleViews;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public WrapPagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        mVerticalPadding = DensityUtils.dip2px(context, 6);
        mHorizontalPadding = DensityUtils.dip2px(context, 10);
    }

    public void setVerticalPadding(int verticalPadding) {
        mVerticalPadding = verticalPadding;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
    }

    public void setFillColor(int fillColor) {
        mPaint.setColor(fillColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = mRect.height() / 2;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mTitleViews == null || mTitleViews.isEmpty()) {
            return;
        }
        View current = mTitleViews.get(Math.min(mTitleViews.size() - 1, Math.max(0, position)));
        View next = mTitleViews.get(Math.min(mTitleViews.size() - 1, Math.max(0, position + 1)));
        float left = current.getLeft() + (next.getLeft() - current.getLeft()) * positionOffset;
        float right = current.getRight() + (next.getRight() - current.getRight()) * positionOffset;
        mRect.left = left + current.getPaddingLeft() - mHorizontalPadding;
        mRect.right = right - current.getPaddingRight() + mHorizontalPadding;
        mRect.top = current.getTop() + current.getPaddingTop() - mVerticalPadding;
        mRect.bottom = current.getBottom() - current.getPaddingBottom() + mVerticalPadding;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<View> titleViews) {
        mTitleViews = titleViews;
    }
}
