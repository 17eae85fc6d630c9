/*
 * Spring-like interpolator: starts at 0, overshoots and oscillates around 1 with exponentially
 * shrinking swings, settling near 1.
 */
package c.l.a.views.customviews;

import android.view.animation.Interpolator;

public class SpringInterpolator implements Interpolator {
    float bounce(float t){
        return t * t * 8.0f;
    }
    @Override
    public float getInterpolation(float v) {
        float factor = 0.4f;
        return (float)(Math.pow(2, -10 * v) * Math.sin((v - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
