package IxdaLor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务队列
 */
public class TaskQueue {

    public static class Dispatcher {

        public static final Dispatcher instance = new Dispatcher();

        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public void execute(Runnable task) {
            executor.execute(task);
        }

        /**
         * Runs a task whose picker result has come back; a task never set is skipped.
         */
        public void onTaskFinished(Runnable task) {
            if (task != null) {
                executor.execute(task);
            }
        }
    }
}
