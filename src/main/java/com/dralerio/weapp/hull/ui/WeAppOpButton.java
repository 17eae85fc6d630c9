package com.dralerio.weapp.hull.ui;

import IxdaLor.DensityUtils2;
import IxdaLor.IntCallback;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralerio.weappimpl.R;

/**
 * Draws a two-part button, "more" on the left and "close" on the right, with a thin divider
 * centered between them. Clicks are passed on to an OpButtonClickListener when one is set. onValue
 * switches between a light theme (0) and a black theme (1) by swapping drawables and the divider
 * color in refreshTheme.
 */
public class WeAppOpButton extends FrameLayout implements IntCallback {

    ImageView moreButton;
    ImageView closeButton;
    View divider;

    /**
     * Starts at 0 so the light drawables apply on construction; onValue replaces it.
     */
    private int theme = 0;
    private OpButtonClickListener listener;

    public WeAppOpButton(Context context) {
        super(context);
        initView(context);
    }

    public WeAppOpButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WeAppOpButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WeAppOpButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Values other than 0 and 1 match no case and leave the current drawables as they are. The
     * method reads all three views, so it can only run once initView has created them.
     */
    private void refreshTheme() {
        switch (theme) {
            case 0:
                moreButton.setBackgroundResource(R.drawable.weapp_light_left_selector);
                moreButton.setImageResource(R.drawable.weapp_light_more);
                closeButton.setBackgroundResource(R.drawable.weapp_light_right_selector);
                closeButton.setImageResource(R.drawable.weapp_light_close);
                divider.setBackgroundColor(0xb4dddddd);
                break;
            case 1:
                moreButton.setBackgroundResource(R.drawable.weapp_black_left_selector);
                moreButton.setImageResource(R.drawable.weapp_black_more);
                closeButton.setBackgroundResource(R.drawable.weapp_black_right_selector);
                closeButton.setImageResource(R.drawable.weapp_black_close);
                divider.setBackgroundColor(0x33ffffff);
                break;
        }
    }

    private void initView(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        moreButton = new ImageView(context);
        closeButton = new ImageView(context);
        moreButton.setScaleType(ImageView.ScaleType.CENTER);
        closeButton.setScaleType(ImageView.ScaleType.CENTER);

        moreButton.setClickable(true);
        closeButton.setClickable(true);
        // Zero width with weight 1 for both buttons splits the row into equal halves; the close
        // button gets a copy of these params, so it has the same weight.
        LinearLayout.LayoutParams moreLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        moreLayoutParams.weight = 1;
        container.addView(moreButton, moreLayoutParams);
        container.addView(closeButton, new LinearLayout.LayoutParams(moreLayoutParams));
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added to this frame after the row, so it is drawn on top of both buttons, centered on
        // the line between the halves.
        divider = new View(context);
        LayoutParams dividerLp = new LayoutParams(DensityUtils2.dip(context, 0.5f), DensityUtils2.dip(context, 19f));
        dividerLp.gravity = Gravity.CENTER;
        addView(divider, dividerLp);

        refreshTheme();


        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps still show the pressed background from the selector
                // but do nothing else.
                if (listener != null) listener.onMoreClick();
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCloseClick();
            }
        });
    }

    public void setOnOpButtonClickListener(OpButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onValue(int value) {
        this.theme = value;
        refreshTheme();
    }

    public static interface OpButtonClickListener {
        void onMoreClick();

        void onCloseClick();
    }
}
