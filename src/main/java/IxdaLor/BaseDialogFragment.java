package IxdaLor;

import android.support.v4.app.DialogFragment;

import java.util.HashMap;

/**
 * 弹窗fragment基类：显示与关闭时上报页面
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract String getPageName();

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.onPageResume(getPageName(), new HashMap<String, String>());
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.onPagePause(getPageName(), new HashMap<String, String>());
    }
}
