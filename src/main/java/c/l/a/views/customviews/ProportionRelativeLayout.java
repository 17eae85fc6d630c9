/*
 * Sizes a RelativeLayout to a fixed width-to-height ratio read from XML attributes. The shorter
 * constructors chain to the three-argument one, which sets defaults and then reads the two ratio
 * terms and the standard side. onMeasure takes the parent-offered size of the standard side and
 * derives the other side from the ratio before RelativeLayout measures its children. Without both
 * ratio terms the view measures like a plain RelativeLayout.
 */
package c.l.a.views.customviews;

import IxdaLor.StyleableAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 按照宽高比例调整大小的RelativeLayout
 *
 */
public class ProportionRelativeLayout extends RelativeLayout {
    /**
     * Ratio terms read from attribute indexes 0 and 1; -1 means unset and turns the ratio off.
     */
    private int mHeight;
    private int mWidth;
    private String mStandard;// "w" 或 "h"

    public ProportionRelativeLayout(Context context) {
        this(context, null);
    }

    public ProportionRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProportionRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHeight = -1;
        mWidth = -1;
        mStandard = "w";
        initAttribute(context, attrs);
    }

    private void initAttribute(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.LayoutAttrs.FiexedLayout);
        if (a != null) {
            mHeight = a.getInteger(0, -1);
            mWidth = a.getInteger(1, -1);
            String standard = a.getString(2);
            if (standard != null) {
                mStandard = standard;
            }
        }
        a.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measuring first with getDefaultSize makes getMeasuredWidth and getMeasuredHeight return
        // the parent-offered size of the standard side.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        if (mStandard.length() > 0 && mWidth != -1 && mHeight != -1) {
            if (mStandard.equals("w")) {
                int viewWidth = getMeasuredWidth();
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
                // Example with standard "w", mWidth 16, mHeight 9 and 1080 px offered: height = 9
                // * 1080 / 16 = 607 after integer division.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight * viewWidth / mWidth, MeasureSpec.EXACTLY);
            } else if (mStandard.equals("h")) {
                int viewHeight = getMeasuredHeight();
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight * mWidth / mHeight, MeasureSpec.EXACTLY);
            }
        }


        // The EXACTLY specs force RelativeLayout to use the derived size. With any standard other
        // than "w" or "h", the original specs pass through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
