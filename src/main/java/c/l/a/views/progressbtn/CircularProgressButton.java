package c.l.a.views.progressbtn;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button with a progress state: 0 is idle, 100 complete, -1 error, anything between is in
 * progress (shown as "..." in indeterminate mode, as a percentage otherwise).
 */
public class CircularProgressButton extends Button {

    private int mProgress;
    private boolean mIndeterminateProgressMode;
    private CharSequence mIdleText;
    private CharSequence mCompleteText;
    private CharSequence mErrorText;
    private GradientDrawable mBackground;
    private StateManager mStateManager;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIdleText = getText();
        mBackground = new GradientDrawable();
        mBackground.setColor(0xFF7363FF);
        mBackground.setCornerRadius(8);
        setBackgroundDrawable(mBackground);
        mStateManager = new StateManager(this);
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        mIndeterminateProgressMode = indeterminateProgressMode;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        if (mStateManager != null) {
            mStateManager.saveProgress(this);
        }
        if (progress == 0) {
            setText(mIdleText);
        } else if (progress >= 100) {
            setText(mCompleteText);
        } else if (progress == -1) {
            setText(mErrorText);
        } else {
            setText(mIndeterminateProgressMode ? "..." : progress + "%");
        }
    }

    public void setIdleText(String text) {
        mIdleText = text;
    }

    public void setCompleteText(String text) {
        mCompleteText = text;
    }

    public void setErrorText(String text) {
        mErrorText = text;
    }

    @Override
    public void setBackgroundColor(int color) {
        mBackground.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        mBackground.setStroke(2, color);
        invalidate();
    }

    /**
     * Puts the button back to idle, re-applying the state saved when it was created.
     */
    public void release() {
        mStateManager.checkState(this);
        setProgress(0);
    }
}
