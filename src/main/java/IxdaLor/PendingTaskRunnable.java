/*
 * Delayed step for ViewManager.scheduleReady: it runs the task only if the manager's state is not
 * 2 and the task is still its pendingTask, then clears that slot.
 */
package IxdaLor;

class PendingTaskRunnable implements Runnable {
    final ViewManager viewManager;
    final Runnable task;

    PendingTaskRunnable(ViewManager viewManager, Runnable task) {
        this.viewManager = viewManager;
        this.task = task;
    }

    @Override
    public void run() {
        if (viewManager.state != 2 && viewManager.pendingTask == task) {
            viewManager.pendingTask.run();
            viewManager.pendingTask = null;
        }
    }
}
