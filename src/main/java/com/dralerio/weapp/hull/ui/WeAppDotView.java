/*
 * Draws three small dots in a row and animates them as a loading indicator for a header that
 * reports scroll and stop events. Scroll start posts message 0 to a main-looper handler, which
 * then steps currentIndex every 400 ms. onAnimationStop and onNotify post message 2, which resets
 * the dots and drops pending steps. onValue picks the drawable set: theme 0 gives the light
 * drawables and any other value gives the black ones.
 */
package com.dralerio.weapp.hull.ui;

import IxdaLor.HeaderView;
import IxdaLor.Notifier;
import IxdaLor.DensityUtils2;
import IxdaLor.IntCallback;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dralerio.weappimpl.R;

public class WeAppDotView extends FrameLayout implements HeaderView, IntCallback {

    /**
     * -1 means idle; while animating it only grows, and updateDots takes it modulo 3 to pick which
     * dot gets dot0.
     */
    private int currentIndex = -1;

    private View[] dots;
    private int theme;

    public WeAppDotView(Context context) {
        super(context);
        initView(context);
    }

    public WeAppDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WeAppDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WeAppDotView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        RelativeLayout container = new RelativeLayout(context);
        // The dots go to the left, the center and the right of a 34-wide, 6-high row, so their
        // indexes match their order on screen.
        dots = new View[3];
        int dpLength = DensityUtils2.dip(context, 6f);
        dots[0] = new View(context);
        dots[1] = new View(context);
        dots[2] = new View(context);

        RelativeLayout.LayoutParams dot0LayoutParams = new RelativeLayout.LayoutParams(dpLength, dpLength);
        dot0LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        dot0LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(dots[0], dot0LayoutParams);

        RelativeLayout.LayoutParams dot1LayoutParams = new RelativeLayout.LayoutParams(dpLength, dpLength);
        dot1LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(dots[1], dot1LayoutParams);

        RelativeLayout.LayoutParams dot2LayoutParams = new RelativeLayout.LayoutParams(dpLength, dpLength);
        dot2LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dot2LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(dots[2], dot2LayoutParams);

        LayoutParams lp = new LayoutParams(DensityUtils2.dip(context, 34f), DensityUtils2.dip(context, 6f));
        lp.gravity = Gravity.CENTER;
        addView(container, lp);

        // Paints the idle state at once so the dots are visible before any animation starts.
        updateDots();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onAnimationStop() {
        stopAnimation();
    }

    @Override
    public void onScrollStart(float scrollHeight, float maxAnimationHeight) {
        startAnimation();
    }

    @Override
    public void onScroll(float scrollHeight, float maxAnimationHeight, float headerTop) {

    }

    @Override
    public void onScrollEnd(float scrollHeight, float maxAnimationHeight, float headerTop) {

    }

    @Override
    public void onValue(int value) {
        this.theme = value;
        updateDots();
    }

    /**
     * Runs the notifier first and then stops, so the dots keep moving while its work runs on the
     * calling thread.
     */
    @Override
    public void onNotify(Notifier notifier) {
        notifier.execute();
        stopAnimation();
    }

    /**
     * When idle, all three dots use dot0. When animating, the drawables rotate: with currentIndex
     * 4, dots[1] gets dot0, dots[2] gets dot1 and dots[0] gets dot2, and the next step shifts each
     * drawable one dot to the right.
     */
    void updateDots() {
        if (currentIndex != -1) {
            dots[currentIndex % 3].setBackgroundResource(theme == 0 ? R.drawable.weapp_light_dot0 : R.drawable.weapp_black_dot0);
            dots[(currentIndex + 1) % 3].setBackgroundResource(theme == 0 ? R.drawable.weapp_light_dot1 : R.drawable.weapp_black_dot1);
            dots[(currentIndex + 2) % 3].setBackgroundResource(theme == 0 ? R.drawable.weapp_light_dot2 : R.drawable.weapp_black_dot2);
        } else {
            dots[0].setBackgroundResource(theme == 0 ? R.drawable.weapp_light_dot0 : R.drawable.weapp_black_dot0);
            dots[1].setBackgroundResource(theme == 0 ? R.drawable.weapp_light_dot0 : R.drawable.weapp_black_dot0);
            dots[2].setBackgroundResource(theme == 0 ? R.drawable.weapp_light_dot0 : R.drawable.weapp_black_dot0);
        }
    }

    /**
     * Posting through the main-looper handler lets the start and stop calls come from any thread
     * while the view updates on the UI thread.
     */
    public void startAnimation() {
        handler.sendEmptyMessage(0);
    }

    public void stopAnimation() {
        handler.sendEmptyMessage(2);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Case 0 falls through into case 1, so a start sets currentIndex to 1 and paints
                // the first frame straight away.
                case 0:
                    currentIndex = 0;
                case 1:
                    currentIndex++;
                    updateDots();
                    // Each step schedules the next, and the loop runs until message 2 clears the
                    // queue.
                    sendEmptyMessageDelayed(1, 400);
                    break;
                case 2:
                    currentIndex = -1;
                    updateDots();
                    //关掉动画，清除handler中的消息
                    handler.removeCallbacksAndMessages(null);
                    break;
            }
        }
    };

}
