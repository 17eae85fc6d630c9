/*
 * Shows a crash notice for an app whose ApplicationInfo arrives in the launching intent as the
 * "c.l.a.OldInfo" extra. onCreate passes that info to ErrorDialogFragment through its arguments.
 * The fragment loads the app's label and builds an alert with an OK button. Dismissing or
 * cancelling the dialog finishes the host activity. With no intent or no info, the activity
 * finishes at once.
 */
package com.dralerio.droidplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

/**
 * 弹出一个对话框，提示用户应用Crash
 *
 */
public class DroidPluginErrorActivity extends Activity implements
        DialogInterface.OnDismissListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            ApplicationInfo oldInfo = intent
                    .getParcelableExtra("c.l.a.OldInfo");
            if (oldInfo != null) {
                ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
                Bundle arg = new Bundle();
                arg.putParcelable("c.l.a.OldInfo", oldInfo);
                errorDialogFragment.setArguments(arg);
                // The dialog is shown only on first creation. After recreation the FragmentManager
                // restores the existing fragment, and showing it again would stack a second
                // dialog.
                if (savedInstanceState == null) {
                    errorDialogFragment.show(getFragmentManager(), "Error");
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public static final class ErrorDialogFragment extends DialogFragment
            implements DialogInterface.OnClickListener {

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reads the info that onCreate stored under the same key. Its label fills the
            // placeholder in the crash message string.
            ApplicationInfo info = (ApplicationInfo) getArguments()
                    .getParcelable("c.l.a.OldInfo");
            CharSequence label = info.loadLabel(getActivity()
                    .getPackageManager());
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder
                    .setMessage(getString(R.string.droidplugin_app_crash_message,
                            new Object[]{label}));
            builder.setPositiveButton(android.R.string.ok,
                    this);
            return builder.create();
        }

        @Override
        public final void onClick(DialogInterface dialog,
                                  int which) {
            // Dismissing here triggers onDismiss below, which finishes the activity, so OK closes
            // the whole screen.
            dialog.dismiss();
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            // getActivity may be null once the fragment is detached; the check skips finish in
            // that case.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            super.onCancel(dialog);
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            super.onDismiss(dialog);
        }
    }

    /**
     * Finishes the activity when a dialog that has this activity as its dismiss listener closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

}
