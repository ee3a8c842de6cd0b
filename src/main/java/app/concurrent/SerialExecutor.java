/*
 * Runs tasks one at a time on a single worker thread, in submission order, and wraps a plain
 * Runnable as a PriorityTask of priority 1. Before queuing a task whose priority is not -1, it
 * cancels each queued task, and the running task, whose priority is not -1 and is at most the new
 * one, so newer work replaces equal or lower work. A cancelled queued task is dropped. A running
 * one only gets its flag set, and its body must check isCancelled to stop early.
 */
package app.concurrent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class SerialExecutor implements Executor {
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue());

    private void cancelIfLowerPriority(PriorityTask task) {
        PriorityTask current = PriorityTask.getCurrent();
        // With a task of priority 2 running, a new priority 3 or 2 cancels it, while a new
        // priority 1 leaves it running.
        if (current != null && current.priority != -1 && current.priority <= task.priority) {
            current.cancel();
        }
    }

    private void cancelQueuedLowerPriority(PriorityTask task) {
        List list = new ArrayList<>();
        // The queue is emptied, then the tasks that survive are put back in their original order.
        executor.getQueue().drainTo(list);
        if (!list.isEmpty()) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                PriorityTask other = (PriorityTask) iterator.next();
                int priority = other.priority;
                if (priority != -1 && priority <= task.priority) {
                    other.cancel();
                    iterator.remove();
                }
            }
            Iterator it = list.iterator();
            while (it.hasNext()) {
                executor.execute((Runnable) it.next());
            }
        }
    }

    public void execute(Runnable runnable) {
        PriorityTask current;
        if (runnable instanceof PriorityTask) {
            current = (PriorityTask) runnable;
        } else {
            current = new PriorityTask(1, runnable);
        }
        // a priority of -1 neither cancels other tasks nor gets cancelled
        if (current.priority != -1) {
            cancelQueuedLowerPriority(current);
            cancelIfLowerPriority(current);
        }
        executor.execute(current);
    }

    public static class PriorityTask implements Runnable {
        /**
         * Static, so it is shared by every SerialExecutor. It holds the task whose run is in
         * progress and is null between tasks.
         */
        private static final AtomicReference currentTask = new AtomicReference();
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        final int priority;
        private Runnable task;

        static PriorityTask getCurrent() {
            return (PriorityTask) currentTask.get();
        }

        public PriorityTask(int priority, Runnable runnable) {
            this.priority = priority;
            this.task = runnable;
        }

        public PriorityTask(int priority) {
            this.priority = priority;
        }

        public void cancel() {
            cancelled.set(true);
            Thread.interrupted();
        }

        protected void onExecute() {
        }

        public int getPriority() {
            return priority;
        }

        public boolean isCancelled() {
            return cancelled.get();
        }

        public final void run() {
            // A task cancelled before its turn skips both its Runnable and onExecute.
            if (!isCancelled()) {
                currentTask.set(this);
                try {
                    try {
                        if (task != null) {
                            task.run();
                        }
                        // Runs after the wrapped Runnable. With the priority-only constructor task
                        // is null, so onExecute carries the work.
                        onExecute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    // Cleared in finally, so it is reset even when an Error escapes the catch.
                    currentTask.set(null);
                }
            }
        }
    }
}
