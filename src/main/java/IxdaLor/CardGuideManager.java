package IxdaLor;

import android.content.Context;
import android.view.View;

/**
 * 集卡引导：打开集卡页面时状态记为1，回到首页后引导完成（状态2），并回到首页第一页
 */
public class CardGuideManager {
    private static CardGuideManager instance;
    private View rootView;
    private AggregationTopFragment fragment;
    private boolean windowAttached;

    public static synchronized CardGuideManager getInstance(Context context) {
        if (instance == null) {
            instance = new CardGuideManager();
        }
        return instance;
    }

    public void attachView(View rootView) {
        this.rootView = rootView;
    }

    public void bindFragment(AggregationTopFragment fragment) {
        this.fragment = fragment;
    }

    public void setWindowAttached(boolean windowAttached) {
        this.windowAttached = windowAttached;
    }

    public void refresh() {
        if (rootView == null || !windowAttached) {
            return;
        }
        if (SharedPrefs.getInt2("file_card_guide", "key_card_guide_status", 0) == 1) {
            SharedPrefs.putInt("file_card_guide", "key_card_guide_status", 2);
            if (fragment != null) {
                fragment.showFirstPage();
            }
        }
    }

    public void release() {
        rootView = null;
        fragment = null;
        windowAttached = false;
    }
}
