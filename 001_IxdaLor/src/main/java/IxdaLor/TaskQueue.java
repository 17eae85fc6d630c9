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
    }
}
