/*
 * Handles taps on the TaskDialog progress bar by asking MdadSdkManager to open or download the
 * bound task's app, passing showType as 1 or 0. It reads the dialog's current status label to
 * decide whether to close the dialog afterwards.
 */
package IxdaLor;

import android.content.Context;
import android.view.View;

import com.mdad.sdk.mduisdk.common.model.TaskInfo;

class TaskDialogClickListener implements View.OnClickListener {

    final TaskDialog taskDialog;

    final TaskInfo task;

    final boolean showType;

    TaskDialogClickListener(TaskDialog taskDialog, TaskInfo task, boolean showType) {
        this.taskDialog = taskDialog;
        this.task = task;
        this.showType = showType;
    }

    public void onClick(View v) {
        // Any label other than "打开", such as a progress message or "立即下载", starts the action and
        // leaves the dialog open. "打开" also cancels the dialog after the call, which unregisters
        // its progress handler.
        if (this.taskDialog.statusText == null || !"打开".equals(this.taskDialog.statusText.getText())) {
            MdadSdkManager.getInstance((Context) this.taskDialog.activity).openOrDownloadApp(this.taskDialog.activity, this.task, this.showType?1:0);
        } else {
            if (AppUtil.isInstalled(this.taskDialog.activity, this.task.getPackageName())) {
                MdadSdkManager.getInstance((Context) this.taskDialog.activity).openOrDownloadApp(this.taskDialog.activity, this.task, this.showType?1:0);
            } else {
                MdadSdkManager.getInstance((Context) this.taskDialog.activity).openOrDownloadApp(this.taskDialog.activity, this.task, this.showType?1:0);
            }
            this.taskDialog.dialog.cancel();
        }
    }
}
