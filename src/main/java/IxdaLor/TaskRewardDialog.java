/*
 * Shows a reward confirmation dialog built from a price and a unit text. Its start button calls
 * onConfirm on the listener given to showWithListener and then closes the dialog.
 */
package IxdaLor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mdad.sdk.mduisdk.R;

public class TaskRewardDialog {
    private Activity activity;
    private Dialog dialog;
    private View dialogView;

    private TextView upriceText;
    private TextView exdwText;

    private String uprice;
    private String exdw;

    public TaskRewardDialog(Activity context, String uprice, String exdw) {
        this.activity = context;
        this.uprice = uprice;
        this.exdw = exdw;
        initDialog();
    }

    private void initDialog() {
        if (activity != null && !activity.isFinishing()) {
            if (dialog == null) {
                dialog = new Dialog(activity, R.style.mdTaskDialog);
                dialogView = activity.getLayoutInflater().inflate(R.layout.mdtec_ui_task_reward_dialog, null);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogView);
                dialogView.findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The callback runs before dismiss, so the dialog is still open while
                        // onConfirm runs.
                        if (completeListener != null) {
                            completeListener.onConfirm();
                        }
                        dismiss();
                    }
                });

                upriceText = (TextView)dialogView.findViewById(R.id.tv_task_reward_uprice);
                exdwText = (TextView)dialogView.findViewById(R.id.tv_task_reward_exdw);
                upriceText.setText(uprice);
                exdwText.setText(exdw);
            }
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * Set only by showWithListener; it is null until that method has run once without a fast-click
     * rejection.
     */
    CommonDialog.ActionCallback completeListener;

    /**
     * If CommonUtils.isFastClick rejects the call, nothing is shown and the listener from the earlier
     * call is kept.
     */
    public void showWithListener(CommonDialog.ActionCallback listener) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (dialog == null) {
            initDialog();
        }
        // The dialog can still be null when the activity is finishing. In that case nothing is
        // shown, but the listener below is still stored.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        completeListener = listener;
    }

}
