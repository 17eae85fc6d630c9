package IxdaLor;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 选择器视图基类：子类在布局加载后绑定各列，并给出当前选中的值
 */
public abstract class AbstractPickerView<T> extends FrameLayout {

    /**
     * Background of each wheel; the layout's own background is moved here so the wheels draw it.
     */
    protected Drawable background;

    public AbstractPickerView(Context context) {
        super(context);
    }

    public AbstractPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        takeBackground();
    }

    public AbstractPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        takeBackground();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbstractPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        takeBackground();
    }

    private void takeBackground() {
        background = getBackground();
        setBackground(null);
    }

    public abstract T getValue();
}
