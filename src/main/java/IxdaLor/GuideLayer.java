package IxdaLor;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 新手引导蒙层：盖住整个窗口，在目标控件下方（或上方）显示提示文字，点击后移除
 */
public class GuideLayer extends FrameLayout {
    private final View targetView;

    public GuideLayer(Context context, View targetView, CharSequence text, boolean above) {
        super(context);
        this.targetView = targetView;
        setBackgroundColor(0x99000000);
        setClickable(true);

        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        TextView hint = new TextView(context);
        hint.setText(text);
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(16);
        hint.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (above) {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = context.getResources().getDisplayMetrics().heightPixels - location[1];
        } else {
            params.topMargin = location[1] + targetView.getHeight();
        }
        addView(hint, params);
    }

    public View getTargetView() {
        return targetView;
    }
}
