/*
 * Hands out increasing sequence numbers for requests and uploads. Each submit stamps the next
 * number on the request, builds the matching task, attaches the listener, runs it and returns the
 * number.
 */
package IxdaLor;

import java.util.concurrent.atomic.AtomicInteger;

public class TaskScheduler {
    /**
     * volatile plus the second null check inside the lock make racing threads in getInstance
     * create only one instance.
     */
    private static volatile TaskScheduler instance;
    private final int maxConcurrent = 10;
    String tag;
    private AtomicInteger sequence;

    private TaskScheduler() {
        // incrementAndGet runs before the value is used, so the first id is 101 and concurrent
        // submits never share one.
        this.sequence = new AtomicInteger(100);
    }

    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }

        return instance;
    }

    public int submit(ResponseRecord responseRecord, BaseTask.RequestCallback callback) {
        int sequence = this.sequence.incrementAndGet();
        responseRecord.setCode(sequence);
        BaseTask task = new BaseTask(responseRecord);
        task.setListener(callback);
        // run() is called directly on the caller's thread instead of going to an executor, so
        // submit returns only after run() returns.
        task.run();
        return sequence;
    }

    public int submit(ResponseRecord request, RequestTask.ResponseCallback callback) {
        int sequence = this.sequence.incrementAndGet();
        request.setCode(sequence);
        RequestTask task = new RequestTask(request);
        task.setListener(callback);
        task.run();
        return sequence;
    }

    public int submit(UploadRequest request, UploadTask.UploadListener listener) {
        int sequence = this.sequence.incrementAndGet();
        request.setSequence(sequence);
        UploadTask task = new UploadTask(request);
        task.setListener(listener);
        task.run();
        return sequence;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
