package IxdaLor;

import android.app.Activity;
import android.app.Dialog;

import c.l.a.views.customviews.DialogHelper;

/**
 * The one loading dialog, shown over the current activity while something slow loads.
 */
public class LoadingController {
    private static final LoadingController instance = new LoadingController();
    private Dialog dialog;

    public static LoadingController getInstance() {
        return instance;
    }

    public void setLoading(boolean loading) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        Activity activity = PageShowRecorder.getInstance().getCurrentActivity();
        if (loading && activity != null && !activity.isFinishing()) {
            dialog = DialogHelper.showLoadingDialog(activity, null);
            dialog.show();
        }
    }
}
