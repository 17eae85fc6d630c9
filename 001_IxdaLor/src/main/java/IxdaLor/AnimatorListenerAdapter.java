package IxdaLor;

/**
 * Empty implementations of all four callbacks. Subclasses override only the events they need.
 */
public abstract class AnimatorListenerAdapter implements AnimationBase.AnimationListener {

    @Override
    public void onAnimationCancel(AnimationBase animation) {
        // ignored
    }

    @Override
    public void onAnimationEnd(AnimationBase animation) {
        // ignored
    }

    @Override
    public void onAnimationRepeat(AnimationBase animation) {
        // ignored
    }

    @Override
    public void onAnimationStart(AnimationBase animation) {
        // ignored
    }
}
