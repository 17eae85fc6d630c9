package IxdaLor;

import android.view.View;

/**
 * The header a TwinklingRefreshLayout2 shows above its content while it is pulled down and while
 * it refreshes.
 */
public interface HeaderView {

    View getView();

    /** Pulled down by scrollHeight, out of at most maxAnimationHeight. */
    void onScroll(float scrollHeight, float maxAnimationHeight, float headerTop);

    /** Let go at scrollHeight. */
    void onScrollEnd(float scrollHeight, float maxAnimationHeight, float headerTop);

    /** The refresh has started. */
    void onScrollStart(float scrollHeight, float maxAnimationHeight);

    /** The refresh has finished: the header runs the notifier when it is done. */
    void onNotify(Notifier notifier);

    void onAnimationStop();
}
