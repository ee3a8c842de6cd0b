package data;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs data work (database reads and writes, file reads) on its own background thread, one task
 * after another in the order given. Results are posted back to the main thread by the callers.
 */
public class AsyncRunner {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsyncRunner");
            // a pending task never keeps the process alive
            thread.setDaemon(true);
            return thread;
        }
    });

    private AsyncRunner() {
    }

    /** Queues the runnable on the data thread. */
    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /** Same as execute. */
    public static void run(Runnable runnable) {
        execute(runnable);
    }
}
