/*
 * Shows short chat-room event messages as a banner in a RelativeLayout, one at a time. Each
 * message is inflated at the bottom of the container, slid in from beyond the left edge, held for
 * two seconds, then lifted and faded out. The animating flag and currentView are the shared state:
 * slideIn sets the flag, slideUp clears it only for the view that is still current, and showEvent
 * reads both to decide whether to replace the banner at once or wait for the previous one to fade.
 * enable must be called before showEvent does anything, and reset and release turn it off again.
 */
package IxdaLor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.R;

import java.util.NoSuchElementException;

public class ChatroomEventView {


    String logTag = "ChatroomEventUtils";
    RelativeLayout container;
    Activity activity;

    /**
     * True from the start of a slide-in until the current banner's slide-up ends; while it is
     * true, showEvent waits for a fade before showing the new message instead of replacing the
     * view.
     */
    boolean animating = false;

    /**
     * The banner inflated last; after its fade it stays in the container at alpha 0 until the next
     * idle showEvent removes it.
     */
    View currentView;

    final byte[] lock = new byte[1024];

    private boolean enabled = false;

    public ChatroomEventView(RelativeLayout ll, Activity activity) {
        container = ll;
        this.activity = activity;
    }

    public void enable() {
        this.enabled = true;
    }


    /**
     * Disables the view and drops every banner; clearing animating means the next showEvent, once
     * enabled again, takes the immediate-replace path.
     */
    public void reset() {
        this.enabled = false;
        container.removeAllViews();
        animating = false;
    }


    /**
     * After release, showEvent does nothing: the disabled flag stops it, and the null activity
     * check would stop it even if enable were called again.
     */
    public void release() {
        reset();
        activity = null;
        container = null;
    }

    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * Fades alpha linearly from 1 to 0; the optional callback runs when the animation ends and is
     * how showEvent learns that the old banner is gone.
     */
    void fadeOut(View v, int duration, DismissCallback callback) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(v, "alpha", 1, 0);
        oa.setDuration(duration);
        oa.setInterpolator(new LinearInterpolator());

        oa.start();
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
    }


    /**
     * Moves the view up 50 pixels; the end listener clears animating only if no newer banner has
     * become current, so an old banner's finish cannot unlock a newer one mid-show.
     */
    void slideUp(View v, int duration) {
        ObjectAnimator controlAnimator = ObjectAnimator.ofFloat(v, "translationY", 0, -50);
        controlAnimator.setDuration(duration);
        controlAnimator.setInterpolator(new LinearInterpolator());
        controlAnimator.start();
        controlAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (v == currentView) {
                    animating = false;
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }


    /**
     * Slides along X from from to to and sets animating when the motion begins; after it ends it
     * waits 2000 ms before the 1000 ms slide-up and fade, so a banner is on screen for about 3.5 s
     * in all.
     */
    void slideIn(View v, int duration, int from, int to) {
        ObjectAnimator controlAnimator = ObjectAnimator.ofFloat(v, "translationX", from, to);
        controlAnimator.setDuration(duration);
        controlAnimator.setInterpolator(new LinearInterpolator());
        controlAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slideUp(v, 1000);
                        fadeOut(v, 1000, null);
                    }
                }, 2000);
            }
        });
        controlAnimator.start();
    }

    /**
     * Measures with unspecified specs on both axes, giving the width the content wants before
     * layout; showEvent negates it so the slide starts just off the left edge, e.g. a 300 px
     * banner moves from -300 to 12 dp.
     */
    int measureWidth(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredWidth();
    }

    /**
     * Inflates without a parent, so the wrap-content params built here decide the size, and the
     * view is pinned to the container's bottom.
     */
    View inflateEventView(String msg) {
        View v = LayoutInflater.from(activity).inflate(R.layout.layout_for_live_event, null, false);
        TextView tv = (TextView) v.findViewById(R.id.tv);
        tv.setText(msg);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(v, layoutParams);
        return v;
    }

    public void showEvent(final String msg) {
        // A disabled view and blank messages are dropped before the lock is taken.
        if(!enabled)return;
        if (StringUtils.isBlank(msg)) return;
        synchronized (lock) {
            try {
                if (StringUtils.isNotBlank(msg) && activity != null) {
                    // While a banner is still showing, the new message waits: the old banner
                    // slides up and fades at once, and the new one is built only in the fade's
                    // callback.
                    if (animating) {
                        final View prev = currentView;
                        if (prev != null && !StringUtils.isBlank(msg)) {
                            slideUp(prev, 1000);
                            fadeOut(prev, 1000, new DismissCallback() {
                                @Override
                                public void onDismiss() {
                                    if (container != null) {
                                        container.removeView(prev);
                                        try {
                                            // Builds the new banner only if prev is still current;
                                            // when two messages arrive during one showing, the
                                            // first callback replaces currentView and the second
                                            // message is dropped.
                                            if (StringUtils.isNotBlank(msg) && activity != null && enabled && currentView == prev) {
                                                synchronized (lock) {
                                                    currentView = inflateEventView(msg);
                                                    slideIn(currentView, 500, -measureWidth(currentView), CommonUtils.dipToPx(activity, 12));
                                                }
                                            }
                                        } catch (NoSuchElementException ex) {
                                        }
                                    }
                                }
                            });
                        }

                    } else {
                        // Idle path: the faded previous banner is removed and the new one is shown
                        // at once.
                        if (currentView != null) {
                            container.removeView(currentView);
                        }
                        currentView = inflateEventView(msg);
                        slideIn(currentView, 500, -measureWidth(currentView), CommonUtils.dipToPx(activity, 12));
                    }
                }
            } catch (NoSuchElementException ex) {
            }
        }
    }


}
