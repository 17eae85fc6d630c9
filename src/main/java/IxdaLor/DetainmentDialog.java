/*
 * Shows a two-button dialog asking the user to stay or leave, and reports the choice through
 * CommonDialog.ActionCallback. The exit button dismisses before calling onCancel, while the
 * continue button calls onConfirm before dismissing.
 */
package IxdaLor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.mdad.sdk.mduisdk.R;

public class DetainmentDialog {
    private Activity activity;
    private Dialog dialog;
    private View dialogView;
    CommonDialog.ActionCallback listener;

    public DetainmentDialog(Activity context, CommonDialog.ActionCallback actionListener) {
        this.activity = context;
        this.listener = actionListener;
        initDialog();
    }

    private void initDialog() {
        // Nothing is built while the activity is null or finishing, which leaves dialog null;
        // show() calls this again to retry.
        if (activity != null && !activity.isFinishing()) {
            if (dialog == null) {
                dialog = new Dialog(activity, R.style.mdTaskDialog);
                dialogView = activity.getLayoutInflater().inflate(R.layout.mdtec_ui_detainment_dialog, null);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogView);
                dialogView.findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing first means onCancel runs with the dialog already closed.
                        dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });

                dialogView.findViewById(R.id.tv_goon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        dismiss();
                    }
                });
            }
        }
    }

     /**
      * Repeated calls while the dialog is showing, or ones rejected by CommonUtils.isFastClick, do
      * nothing.
      */
     public void show() {
        // A rejected fast click returns before the lazy initialisation, so no dialog is built on
        // that call.
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (dialog == null) {
            initDialog();
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Uses cancel rather than dismiss, so any cancel listener registered on the Dialog also runs.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
