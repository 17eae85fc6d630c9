/*
 * Marks the task as no longer available: the TaskDialog button is disabled and its label reports
 * that the task has been taken.
 */
package IxdaLor;

class TaskDialogTakenRunnable implements Runnable {

    final TaskDialogResultHandler resultHandler;

    TaskDialogTakenRunnable(TaskDialogResultHandler taskDialogResultHandler) {
        this.resultHandler = taskDialogResultHandler;
    }

    public void run() {
        resultHandler.taskDialog.progressBar.setEnabled(false);
        resultHandler.taskDialog.statusText.setText("任务被抢完了");
    }
}
