package IxdaLor;

import android.animation.Animator;

/**
 * Empty implementations of all four callbacks. Subclasses override only the events they need.
 */
public abstract class AnimatorListenerAdapter implements Animator.AnimatorListener {

    @Override
    public void onAnimationCancel(Animator animation) {
        // ignored
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // ignored
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // ignored
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // ignored
    }
}
