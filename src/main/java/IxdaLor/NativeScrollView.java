package IxdaLor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import org.json.JSONObject;

/**
 * 原生滚动容器：自身就是组件外壳，插入其中的组件放进滚动视图的内容里，scrollTop 以 dp 给出
 */
public class NativeScrollView extends RoundCornerLayout {

    private final ScrollView scrollView;
    private final FrameLayout content;
    private final int viewId;
    private int pendingScrollTop;

    private NativeScrollView(Context context, ScrollView scrollView, int viewId) {
        super(context, scrollView, true);
        this.scrollView = scrollView;
        content = new FrameLayout(context);
        scrollView.addView(content);
        this.viewId = viewId;
    }

    /**
     * Children added after the scroll view itself go into its content, where they scroll.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (content == null) {
            super.addView(child, index, params);
        } else {
            content.addView(child, index, params);
        }
    }

    /**
     * Returns null without a viewId.
     */
    public static NativeScrollView create(Context context, JSONObject props) {
        if (!props.has("viewId")) {
            return null;
        }
        NativeScrollView view = new NativeScrollView(context, new ScrollView(context), props.optInt("viewId"));
        view.updateProps(props);
        return view;
    }

    public int getViewId() {
        return viewId;
    }

    public void setScrollListener(final ScrollBridge.OnScrollListener listener) {
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                listener.onScroll(viewId, scrollView.getScrollX(), scrollView.getScrollY());
            }
        });
    }

    public boolean updateProps(JSONObject props) {
        applyStyle(this, props.optJSONObject("style"));
        if (props.has("scrollTop")) {
            int scrollTop = (int) (props.optDouble("scrollTop", 0) * DensityUtils2.getDensity(getContext()));
            // Before the first layout, scrollTo clamps to 0, so the offset waits for onLayout.
            if (scrollView.isLaidOut()) {
                scrollView.scrollTo(0, scrollTop);
            } else {
                pendingScrollTop = scrollTop;
            }
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingScrollTop > 0) {
            scrollView.scrollTo(0, pendingScrollTop);
            pendingScrollTop = 0;
        }
    }
}
