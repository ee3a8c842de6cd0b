/*
 * Runnable carrying a priority and a cancel flag, run on the player thread by PriorityThreadPool.
 * run performs the wrapped task and then the execute hook only if not cancelled. It notifies the
 * completion listener in every case, so the pool can drop the task from its queue.
 */
package app.thread;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import util.DebugConfig;

public class PriorityRunnable implements Runnable {

    private final Runnable task;
    private final int priority;

    private final AtomicBoolean cancelled;

    private OnTaskDoneListener completionListener;

    public PriorityRunnable(int priority) {
        this(priority, null);
    }

    public PriorityRunnable(int priority, Runnable task) {
        this.priority = priority;
        this.task = task;
        this.cancelled = new AtomicBoolean(false);
    }

    public void setCompletionListener(OnTaskDoneListener listener) {
        completionListener = listener;
    }

    /**
     * Only sets a flag that is checked at the start of run; a task already past that check keeps
     * running.
     */
    public void cancel() {
        cancelled.set(true);
    }

    public int getPriority() {
        return priority;
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    @Override
    public final void run() {
        if (!isCancelled()) {
            if (task != null) {
                task.run();
            }
            execute();
        }
        OnTaskDoneListener listener = completionListener;
        if (listener != null) {
            listener.onTaskDone(this);
        }
        if (DebugConfig.DEBUG) {
            Log.d("PriorityRunnable", "PlayerThread " + Thread.currentThread().getId() + ": priority " + priority + " end");
        }
    }

    /**
     * Empty hook for subclasses; it runs after the wrapped task.
     */
    public void execute() {

    }

    interface OnTaskDoneListener {
        void onTaskDone(PriorityRunnable task);
    }

}
