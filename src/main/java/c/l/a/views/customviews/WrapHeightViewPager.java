package c.l.a.views.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WrapHeightViewPager extends ViewPager {



    public WrapHeightViewPager(Context context) {
        super(context);
    }

    public WrapHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @param view        the base view with already measured height
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec, View view) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Use the child's measured height
            if (view != null) {
                result = view.getMeasuredHeight();
            }

            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This runs first so the pager's own width is measured; only the height is replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measureWidth = widthMeasureSpec;
        // Only the first child decides the pager's height; other pages do not affect it.
        View view = getChildAt(0);
        if(view!=null){
            // The child is measured with the pager's own specs, so its measured height already
            // reflects the parent's height bound.
            view.measure(measureWidth, heightMeasureSpec);
        }
        int measureHeight = measureHeight(heightMeasureSpec, view);
        setMeasuredDimension(getMeasuredWidth(), measureHeight);
    }
}
