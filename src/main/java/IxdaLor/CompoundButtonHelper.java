/*
 * Helps a CompoundButton apply a tint list and tint mode to its button drawable, reading starting
 * values from styled attributes and re-tinting when they change. Each setter stores its value plus
 * a "has" flag, then applyButtonTint wraps, mutates and tints the current drawable and puts it
 * back on the button. compensateDrawableWidth adds the drawable's width on older platforms, and
 * onCheckedChanged re-applies the tint on alternating calls.
 */
package IxdaLor;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.appcompat.R;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.DrawableUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;

class CompoundButtonHelper {

    private final CompoundButton button;
    private ColorStateList buttonTintList = null;
    private PorterDuff.Mode buttonTintMode = null;
    /**
     * The has-flags separate a tint explicitly set to null from one never set, so a null tint
     * still replaces an earlier tint while an untouched button keeps its drawable as it is.
     */
    private boolean hasButtonTint = false;
    private boolean hasButtonTintMode = false;
    private boolean skipNextUpdate;

    CompoundButtonHelper(CompoundButton button) {
        this.button = button;
    }

    /**
     * Below API 17 the drawable's intrinsic width is added: width 100 with a 32-pixel drawable
     * returns 132; on API 17 and later, or with no drawable, the width comes back unchanged.
     */
    int compensateDrawableWidth(int width) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final Drawable buttonDrawable = CompoundButtonCompat.getButtonDrawable(button);
            if (buttonDrawable != null) {
                width += buttonDrawable.getIntrinsicWidth();
            }
        }
        return width;
    }

    ColorStateList getSupportButtonTintList() {
        return buttonTintList;
    }

    void setSupportButtonTintList(ColorStateList tint) {
        buttonTintList = tint;
        hasButtonTint = true;
        applyButtonTint();
    }

    void setSupportButtonTintMode(PorterDuff.Mode tintMode) {
        buttonTintMode = tintMode;
        hasButtonTintMode = true;
        applyButtonTint();
    }

    /**
     * Each of android:button, buttonTint and buttonTintMode is applied only if the style has it,
     * and a button resource id of 0 counts as no drawable. The array is recycled in finally, so it
     * is returned even if loading a drawable throws.
     */
    void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = button.getContext().obtainStyledAttributes(
                attrs, R.styleable.CompoundButton, defStyleAttr, 0);
        try {
            if (a.hasValue(R.styleable.CompoundButton_android_button)) {
                final int resourceId = a.getResourceId(R.styleable.CompoundButton_android_button,
                        0);
                if (resourceId != 0) {
                    button.setButtonDrawable(AppCompatResources.getDrawable(
                            button.getContext(), resourceId));
                }
            }
            if (a.hasValue(R.styleable.CompoundButton_buttonTint)) {
                CompoundButtonCompat.setButtonTintList(button,
                        a.getColorStateList(R.styleable.CompoundButton_buttonTint));
            }
            if (a.hasValue(R.styleable.CompoundButton_buttonTintMode)) {
                CompoundButtonCompat.setButtonTintMode(button,
                        DrawableUtils.parseTintMode(a.getInt(R.styleable.CompoundButton_buttonTintMode, -1),
                                null));
            }
        } finally {
            a.recycle();
        }
    }

    PorterDuff.Mode getSupportButtonTintMode() {
        return buttonTintMode;
    }

    // Alternates between skipping and applying the tint, so every second call re-applies it.
    void onCheckedChanged() {
        if (skipNextUpdate) {
            skipNextUpdate = false;
            return;
        } else {
            skipNextUpdate = true;
        }

        applyButtonTint();
    }

    void applyButtonTint() {
        Drawable buttonDrawable = CompoundButtonCompat.getButtonDrawable(button);
        if (buttonDrawable != null && (hasButtonTint || hasButtonTintMode)) {
            // Wrapping lets DrawableCompat tint on older platforms, and mutate keeps the tint from
            // spreading to other drawables loaded from the same resource.
            buttonDrawable = DrawableCompat.wrap(buttonDrawable).mutate();

            if (hasButtonTint) {
                DrawableCompat.setTintList(buttonDrawable, buttonTintList);
            }

            if (hasButtonTintMode) {
                DrawableCompat.setTintMode(buttonDrawable, buttonTintMode);
            }

            // Copying the button's drawable state makes a stateful wrapper show the current
            // checked or pressed state at once rather than its default.
            if (buttonDrawable.isStateful()) {
                buttonDrawable.setState(button.getDrawableState());
            }
            button.setButtonDrawable(buttonDrawable);
        }
    }
}
