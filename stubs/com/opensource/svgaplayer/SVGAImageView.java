// Stand-in for the SVGAPlayer library's SVGAImageView. It renders no SVGA file: it plays its image
// growing in and fading out over a fixed number of frames, and tells the callback each step and
// the end.
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import IxdaLor.SVGACallback;

public class SVGAImageView extends ImageView {

    private static final int FRAMES = 30;
    private static final long DURATION = 1000L;

    private SVGACallback callback;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofInt(0, FRAMES - 1);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int frame = (Integer) animation.getAnimatedValue();
                float fraction = animation.getAnimatedFraction();
                setScaleX(Math.min(1f, fraction * 2));
                setScaleY(Math.min(1f, fraction * 2));
                setAlpha(fraction < 0.5f ? 1f : 2 - fraction * 2);
                if (callback != null) {
                    callback.onStep(frame, (frame + 1) / (double) FRAMES);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        animator.start();
    }
}
