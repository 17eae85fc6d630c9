package IxdaLor;

import android.os.Process;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PreLoadVideoExecutor {

    private final Executor executor;

    private PreLoadVideoExecutor() {
        ThreadFactory mThreadFactory = new PreLoadThreadFactory("PreLoadVideo", Process.THREAD_PRIORITY_BACKGROUND);
        BlockingQueue<Runnable> runnableQueue = new LinkedBlockingDeque<>();
        // With an unbounded queue the pool never grows past its 4 core threads, so the maximum of
        // 6 and the 4-second keep-alive have no effect. Extra tasks wait in the queue.
        executor = new ThreadPoolExecutor(4, 6, 4, TimeUnit.SECONDS, runnableQueue, mThreadFactory);
    }

    public static final class SingletonHolder {
        private static final PreLoadVideoExecutor INSTANCE = new PreLoadVideoExecutor();

        public static PreLoadVideoExecutor getInstance() {
            return INSTANCE;
        }
    }

    public void preLoad(final String url) {
        // Empty URLs and URLs starting with "file" are skipped.
        if (TextUtils.isEmpty(url) || url.startsWith("file")) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Only the connection is opened and the response status read; the body is not
                    // read here. Any failure, including a timeout after 7 seconds, is ignored.
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(7 * 1000);
                    connection.setReadTimeout(7 * 1000);
                    connection.connect();
                    final int responseCode = connection.getResponseCode();
                } catch (Exception e) {
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

            }
        });
    }

    class PreLoadThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCounter = new AtomicInteger();
        private final String poolName;
        private final int priority;

        public PreLoadThreadFactory(String pName, int priority) {
            poolName = pName;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, poolName + "-" + threadCounter.getAndIncrement()) {
                @Override
                public void run() {
                    // Set inside run because Process.setThreadPriority applies to the calling
                    // thread. Thread names run PreLoadVideo-0, PreLoadVideo-1 and so on.
                    Process.setThreadPriority(priority);
                    super.run();
                }
            };
        }
    }
}
