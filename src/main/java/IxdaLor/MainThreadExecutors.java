/*
 * A lazily created singleton TaskExecutor that forwards main-thread posts, disk IO work and the
 * isMainThread check to a DefaultTaskExecutor. Two static Executor views send their tasks through
 * getInstance, so they can be handed out before the singleton exists.
 */
package IxdaLor;

import android.arch.core.executor.DefaultTaskExecutor;
import android.arch.core.executor.TaskExecutor;
import android.support.annotation.RestrictTo;

import java.util.concurrent.Executor;

/**
 * 单例任务执行器，把任务委托给默认实现
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MainThreadExecutors extends TaskExecutor {
    /**
     * volatile makes the instance fully constructed before other threads see it through the
     * unlocked check in getInstance.
     */
    private static volatile MainThreadExecutors instance = null;
    /**
     * Each execute looks up the singleton at call time, so this executor always follows the
     * current delegate.
     */
    private static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            MainThreadExecutors.getInstance().postToMainThread( command );
        }
    };
    private static final Executor diskIoExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            MainThreadExecutors.getInstance().executeOnDiskIO( command );
        }
    };
    private TaskExecutor defaultExecutor;
    /**
     * All three overrides call through this field. It starts out as the default executor, and
     * nothing shown changes it.
     */
    private TaskExecutor delegate;

    private MainThreadExecutors() {
        this.defaultExecutor = new DefaultTaskExecutor();
        this.delegate = this.defaultExecutor;
    }

    /**
     * Double-checked locking: the common path reads without locking, and only the first callers
     * synchronize. The inner null check keeps two racing threads from creating two instances.
     */
    public static MainThreadExecutors getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (MainThreadExecutors.class) {
                if (instance == null) {
                    instance = new MainThreadExecutors();
                }
            }

            return instance;
        }
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        this.delegate.executeOnDiskIO( runnable );
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        this.delegate.postToMainThread( runnable );
    }

    @Override
    public boolean isMainThread() {
        return this.delegate.isMainThread();
    }
}
