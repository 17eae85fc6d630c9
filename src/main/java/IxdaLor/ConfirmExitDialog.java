package IxdaLor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

/**
 * 比赛中途退出确认
 */
public class ConfirmExitDialog extends BaseDialogFragment {

    public interface ConfirmExitListener {
        void onConfirmExit();
    }

    private ConfirmExitListener listener;

    public static ConfirmExitDialog newInstance() {
        return new ConfirmExitDialog();
    }

    public void setListener(ConfirmExitListener listener) {
        this.listener = listener;
    }

    @Override
    protected String getPageName() {
        return "p_confirm_exit_match_dialog";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("比赛正在进行，确定退出吗？")
                .setNegativeButton("继续比赛", null)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirmExit();
                        }
                    }
                })
                .create();
    }
}
