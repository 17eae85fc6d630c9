package IxdaLor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 标签栏上的角标：圆形底色上的文字；hideOnNull 时没有文字就隐藏
 */
public class BadgeView extends TextView {

    private boolean hideOnNull = true;
    private final GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(10);
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackground(background);
        updateVisibility();
    }

    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        updateVisibility();
    }

    public void setBadgeColor(int color) {
        background.setColor(color);
        invalidate();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        updateVisibility();
    }

    private void updateVisibility() {
        setVisibility(hideOnNull && TextUtils.isEmpty(getText()) ? GONE : VISIBLE);
    }
}
