package IxdaLor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mdad.sdk.mduisdk.R;

public class CommonDialog {


    private View contentView;
    Dialog dialog;
    private Activity activity;
    private TextView titleView;
    private TextView describeView;
    private TextView confirmView;
    private TextView cancelView;
    private String title;
    private String describe;
    /**
     * callback must be assigned before buildDialog, which reads it.
     */
    public CommonDialog(Activity activity, String title, String describe, ActionCallback callback) {
        this.activity = activity;
        this.title = title;
        this.describe = describe;
        this.callback = callback;
        buildDialog();
    }

    private void buildDialog() {
        // With no usable activity, dialog stays null. show and showTaskState try to build it
        // again.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if(dialog == null) {

            dialog = new Dialog(activity, R.style.mdTaskDialog);

            contentView = activity.getLayoutInflater().inflate(R.layout.mdtec_ui_common_dialog, null);

            titleView = contentView.findViewById(R.id.tv_title);

            describeView = contentView.findViewById(R.id.tv_describe);

            confirmView = contentView.findViewById(R.id.tv_download);

            cancelView = contentView.findViewById(R.id.tv_cancel);

            if(title != null) {
                titleView.setText(title);
            }

            if(describe != null) {
                describeView.setText(describe);
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            // Without a callback, only a "知道啦" button is shown and the cancel button is hidden.
            if(callback == null ) {
                setConfirmText("知道啦");
                setCancelText(null);
            }
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(callback != null) {
                        callback.onCancel();
                    }
                    // Once show() has set its dismiss listener, closing the dialog here also runs
                    // onConfirm from that listener.
                    dialog.cancel();
                }
            });

            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(callback != null) {
                        callback.onConfirm();
                    }
                    // onConfirm has run; the listener from show() would run it a second time.
                    dialog.setOnDismissListener(null);
                    dialog.cancel();
                }
            });
        }

    }

    /**
     * Ignores fast repeat calls. Every call resets the buttons to a single "知道啦", whatever
     * callback was passed.
     */
    public void show() {
        if(AppUtil.isFastClick()){
            return;
        }

        if(dialog == null) {
            buildDialog();
        }
        if(dialog == null) {
            return;
        }
        if(dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        setConfirmText("知道啦");
        setCancelText(null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                               @Override
                               public void onDismiss(DialogInterface dialog) {
                                   if(callback != null) {
                                       callback.onConfirm();
                                   }
                               }
                           });

    }

    ActionCallback callback;
    public interface ActionCallback {
        void onConfirm();

        void onCancel();
    }

    public void setConfirmText(String confirmText) {
        if(confirmText != null) {
            confirmView.setText(confirmText);
        }
    }

    /**
     * Only the confirm label depends on isReady. The cancel button keeps whatever state it had
     * before.
     */
    public void showTaskState(String describe, boolean isReady) {
        if(AppUtil.isFastClick()){
            return;
        }

        if (dialog == null) {
            buildDialog();
        }
        if (dialog == null) {
            return;
        }
        describeView.setText(describe);
        if(dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        if(isReady){
            setConfirmText("完成任务");
        }else{
            setConfirmText("继续任务");
        }

    }

    /**
     * null hides the cancel button with GONE, so it takes no layout space.
     */
    public void setCancelText(String cancelText) {
        if(cancelText != null) {
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setText(cancelText);
        }else{
            cancelView.setVisibility(View.GONE);
        }
    }

}
