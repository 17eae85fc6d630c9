package IxdaLor;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import org.json.JSONObject;

/**
 * 原生滚动容器：自身就是组件外壳，scrollTop 以 dp 给出
 */
public class NativeScrollView extends RoundCornerLayout {

    private final ScrollView scrollView;
    private final int viewId;

    private NativeScrollView(Context context, ScrollView scrollView, int viewId) {
        super(context, scrollView, true);
        this.scrollView = scrollView;
        this.viewId = viewId;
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
        if (props.has("scrollTop")) {
            scrollView.scrollTo(0, (int) (props.optDouble("scrollTop", 0) * DensityUtils2.getDensity(getContext())));
        }
        return true;
    }
}
