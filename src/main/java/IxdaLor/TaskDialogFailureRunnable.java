/*
 * Runs on the UI thread after a failed task-state query. It disables the TaskDialog button and
 * shows the failure message as the label.
 */
package IxdaLor;

class TaskDialogFailureRunnable implements Runnable {

    final TaskDialogResultHandler resultHandler;
    final String message;

    TaskDialogFailureRunnable(TaskDialogResultHandler taskDialogResultHandler, String message) {
        this.resultHandler = taskDialogResultHandler;
        this.message = message;
    }

    public void run() {
        this.resultHandler.taskDialog.progressBar.setEnabled(false);
        // The empty-string concatenation makes a null message display as "null".
        this.resultHandler.taskDialog.statusText.setText("" + this.message);
    }
}
