package IxdaLor;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * An AlertDialog built with a given theme, for dialogs that set their own content view.
 */
public class AppAlertDialog extends AlertDialog {

    public AppAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
