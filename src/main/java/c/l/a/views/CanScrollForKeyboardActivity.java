/*
 * Base activity that lifts a form above the soft keyboard. onCreate inflates the shared frame,
 * adds the subclass layout from getContentViewId into content_layout and calls initContentView. It
 * also registers a global layout listener that runs getKeyboardHeight on every layout pass. When
 * the visible frame falls below two thirds of the screen height, the view from getNeedMoveView
 * ends below it and the view from getCheckScrollView has focus, makeBtnVisibility animates
 * content_container's top margin upward. When the keyboard goes away, resetToOriginPosition
 * animates the margin back. Both animations share animRunning, and getKeyboardHeight does nothing
 * while it is set.
 */
package c.l.a.views;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.R;

public abstract class CanScrollForKeyboardActivity extends AppBoxBaseActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    public static final String Tag = "CanScrollForKeyboardActivity";
    protected View bottom_text;
    private LinearLayout content_container;
    private TextView titleView;
    /**
     * Set while a margin animation runs, so that the layout passes it causes do not start another
     * move.
     */
    boolean animRunning = false;

    /**
     * Height of the visible window frame from the last layout pass; 0 means no pass has been
     * measured yet.
     */
    protected int mVisibleHeight;
    protected boolean mIsKeyboardShow;

    /**
     * -1 until the first lift; after that, the top margin content_container had before it.
     */
    private int originTop = -1;

    protected abstract void initContentView();

    protected abstract int getContentViewId();

    /**
     * Lifting happens only while this view has focus.
     */
    protected abstract View getCheckScrollView();

    /**
     * The view that must end up above the keyboard.
     */
    protected abstract View getNeedMoveView();

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_can_scroll_layout);
        bottom_text = findViewById(R.id.bottom_text);
        content_container = (LinearLayout) findViewById(R.id.content_container);
        titleView = (TextView) findViewById(R.id.title);
        LinearLayout contentView = (LinearLayout) findViewById(R.id.content_layout);
        // Inflated without a parent; the layout params are supplied when it is added below.
        View view = LayoutInflater.from(this).inflate(getContentViewId(), null);
        if (view != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            contentView.addView(view, layoutParams);
        }
        // Runs after the subclass layout is attached, so initContentView can find its views.
        initContentView();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Every layout change, including the keyboard opening or closing, re-runs the check.
        getWindow().getDecorView().getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        getKeyboardHeight();

                    }
                });
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false lets the touch still reach the content after the keyboard is
                // hidden.
                return false;
            }
        });
    }

    protected void getKeyboardHeight() {
        if (!animRunning) {
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int bottom = r.height();
            // The first pass only records a baseline and moves nothing.
            if (mVisibleHeight == 0) {
                mVisibleHeight = bottom;
            } else {
                mVisibleHeight = bottom;
                // Integer math: on a 1920-pixel screen, 1920 / 3 * 2 = 1280, so a visible height
                // of 1100 means the keyboard is showing.
                if (mVisibleHeight < ((screenHeight / 3) * 2)) {
                    mIsKeyboardShow = true;
                } else {
                    mIsKeyboardShow = false;
                }
                Rect r1 = new Rect();
                View view = getNeedMoveView();
                boolean result = view.getGlobalVisibleRect(r1);
                // Bottom edge of the view on screen, taken from its visible top plus its full
                // height.
                int bottomView = r1.top + view.getHeight();
                String visibileContent = "get_cash_btn  " + "visibile" + result + "  " +
                        "left=" + r1.left + "   " +
                        "top=" + r1.top + "   " +
                        "bottom=" + r1.bottom + "  " +
                        "right=" + r1.right + "   height=" + view.getHeight();
                RelativeLayout.LayoutParams contentViewlayoutParam = (RelativeLayout.LayoutParams) content_container.getLayoutParams();
                if (mIsKeyboardShow) {
                    if (bottomView > mVisibleHeight) {
                        // Lifts only from the original position, either on the first time or when
                        // the margin is back at originTop, so an already lifted form is not pushed
                        // up again.
                        if (originTop == -1 || contentViewlayoutParam.topMargin == originTop) {
                            View checkView = getCheckScrollView();
                            String info = "makeBtnVisibility------------------animRunning=" + animRunning + "   hasFocus=" + checkView.hasFocus();
                            if (checkView.hasFocus()) {
                                makeBtnVisibility();
                            }
                        }
                    }
                } else {
                    // With the keyboard hidden, slides back only once a lift has recorded
                    // originTop and the margin is nonzero.
                    if (contentViewlayoutParam.topMargin != 0 && originTop != -1) {
                        resetToOriginPosition();
                    }
                }
            }
        }
    }

    public void makeBtnVisibility() {
        Rect r1 = new Rect();
        View view = getNeedMoveView();
        view.getGlobalVisibleRect(r1);
        final RelativeLayout.LayoutParams contentViewlayoutParam = (RelativeLayout.LayoutParams) content_container.getLayoutParams();
        if (originTop == -1) {
            originTop = contentViewlayoutParam.topMargin;
        }
        final int currentTop = contentViewlayoutParam.topMargin;
        // Shifts the margin by how far the view sticks out past the visible frame. Example: margin
        // 0, view top 1300, visible height 1100 and view height 120 give 0 - 200 - 120 = -320,
        // which puts the view's bottom at 1300 - 320 + 120 = 1100.
        final int endPosition = contentViewlayoutParam.topMargin - (r1.top - mVisibleHeight) - view.getHeight();
        // Set before start, so layout passes caused by the animation skip getKeyboardHeight.
        animRunning = true;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(currentTop, endPosition);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                contentViewlayoutParam.topMargin = value;
                content_container.requestLayout();
                // ValueAnimator's final frame reports the end value exactly, so the flag is
                // cleared once.
                if (value == endPosition) {
                    animRunning = false;
                }
            }
        });
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(150);
        valueAnimator.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to close the keyboard from, so nothing
        // happens.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
            if (manager != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * 显示软键盘
     */
    public void showSoftKeyboard(View view) {
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
        // Focus is requested first because the input method opens for the focused view.
        view.requestFocus();
        if (manager != null) {
            manager.showSoftInput(view, 0);
        }
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    public void setTitle(String str) {
        titleView.setText(str);
    }

    public void setVisibility(View view, int val) {
        if (view != null) {
            view.setVisibility(val);
        }
    }

    /**
     * Animates the top margin from its current value back to originTop in 150 ms, holding
     * animRunning for the duration; it relies on a lift having recorded originTop.
     */
    public void resetToOriginPosition() {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content_container.getLayoutParams();
        final int currentTop = layoutParams.topMargin;
        final int endPosition = originTop;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(currentTop, endPosition);
        animRunning = true;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                layoutParams.topMargin = value;
                content_container.requestLayout();
                if (value == endPosition) {
                    animRunning = false;
                }
            }
        });
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(150);
        valueAnimator.start();
    }
}
