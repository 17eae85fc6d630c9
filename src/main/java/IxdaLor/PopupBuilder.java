package IxdaLor;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A popup beside an anchor view. Side 1 puts it below the anchor, side 0 above it.
 */
public class PopupBuilder {

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private int position;
    private int arrowDirection;
    private View contentView;
    private View anchor;
    private int backgroundColor;
    private int dimColor;
    private boolean outsideTouchable;
    private boolean focusable;
    private boolean animationEnabled = true;
    private PopupWindow popupWindow;
    private OnDismissListener onDismissListener;

    public PopupBuilder(Context context, int side) {
        this.context = context;
        this.position = side;
        this.arrowDirection = side;
    }

    public PopupBuilder setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public PopupBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public PopupBuilder setAnchorView(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public PopupBuilder setAnchor(View anchor) {
        return setAnchorView(anchor);
    }

    public PopupBuilder setArrowDirection(int arrowDirection) {
        this.arrowDirection = arrowDirection;
        return this;
    }

    public PopupBuilder setPosition(int position) {
        this.position = position;
        return this;
    }

    public PopupBuilder setDimColor(int dimColor) {
        this.dimColor = dimColor;
        return this;
    }

    public PopupBuilder setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public PopupBuilder setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public PopupBuilder setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
        return this;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public PopupBuilder build() {
        return show();
    }

    public PopupBuilder show() {
        if (contentView == null || anchor == null) {
            return this;
        }
        // A second show replaces the earlier popup, whose container still holds the content view.
        dismiss();
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        FrameLayout container = new FrameLayout(context);
        container.setBackgroundColor(dimColor);
        contentView.setBackgroundColor(backgroundColor);
        container.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                arrowDirection == 1 ? Gravity.TOP : Gravity.BOTTOM));
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(outsideTouchable);
        if (!animationEnabled) {
            popupWindow.setAnimationStyle(0);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
        if (position == 1) {
            popupWindow.showAsDropDown(anchor);
        } else {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWindow.showAsDropDown(anchor, 0, -anchor.getHeight() - contentView.getMeasuredHeight());
        }
        return this;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
