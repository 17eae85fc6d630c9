/*
 * Applies an available task state. If the app was installed when bindTask ran, the label offers to
 * continue and the bar is filled; otherwise it offers a download.
 */
package IxdaLor;

class TaskDialogSuccessRunnable implements Runnable {

    final TaskDialogResultHandler resultHandler;

    TaskDialogSuccessRunnable(TaskDialogResultHandler taskDialogResultHandler) {
        this.resultHandler = taskDialogResultHandler;
    }

    public void run() {
        if (resultHandler.installed) {
            resultHandler.taskDialog.statusText.setText("继续体验");
            resultHandler.taskDialog.progressBar.setProgress(100);
        } else {
            resultHandler.taskDialog.statusText.setText("立即下载");
        }
    }
}
