/*
 * Receives the asynchronous task-state result requested in TaskDialog.bindTask and posts the
 * matching UI update to the activity's UI thread, since the views may only be changed there.
 */
package IxdaLor;

class TaskDialogResultHandler implements TaskStateCallback {

    final TaskDialog taskDialog;

    final boolean installed;

    TaskDialogResultHandler(TaskDialog taskDialog, boolean installed) {
        this.taskDialog = taskDialog;
        this.installed = installed;
    }

    public void onSuccess(String s) {
        // Only the exact string "1" counts as available; any other value marks the task as taken.
        if (s.equals("1")) {
            this.taskDialog.activity.runOnUiThread(new TaskDialogSuccessRunnable(this));
        } else {
            this.taskDialog.activity.runOnUiThread(new TaskDialogTakenRunnable(this));

        }
    }

    public void onFailure(String message) {
        this.taskDialog.activity.runOnUiThread(new TaskDialogFailureRunnable(this, message));
    }
}
