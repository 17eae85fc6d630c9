/*
 * Creates threads that set their own Linux priority through android.os.Process when they start and
 * then run the given task.
 */
package IxdaLor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {
    private String namePrefix;
    private AtomicInteger threadCount = new AtomicInteger();
    private int priority;

    @Override
    public Thread newThread(final Runnable r) {
        // Names carry namePrefix and a counter from 0; the priority is applied inside the new
        // thread because setThreadPriority acts on the calling thread.
        return new Thread(r, "ThreadPriorityFactory-" + namePrefix + "-" + threadCount.getAndIncrement()) {
            @Override
            public void run() {
                Process.setThreadPriority(priority);
                super.run();
            }
        };
    }

    public static Thread newNamedThread(String name, final Runnable r) {
        return new Thread(r, "ThreadPriorityFactory-" + name) {
            @Override
            public void run() {
                // Fixed at 10, Android's background priority, so the clamp below leaves it
                // unchanged.
                int priority = 10;
                // clamp to the range [-2, 19]
                if ((priority > 19)) {
                    priority = 19;
                } else if ((priority < -2)) {
                    priority = -2;
                }
                Process.setThreadPriority(priority);
                super.run();
            }
        };
    }
}
