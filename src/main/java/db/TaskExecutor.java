package db;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared background executor: runs work off the main thread, one task after another.
 * Callers post their results back to the main thread themselves (MainHandler, runOnUiThread).
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("TaskExecutor"));

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /** The executor itself, for callers that hand it tasks directly. */
    public static Executor getExecutor() {
        return INSTANCE.executor;
    }

    /** Whether the caller runs on the main (UI) thread. */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Daemon worker threads, so a pending task never keeps the process alive.
     */
    static class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
