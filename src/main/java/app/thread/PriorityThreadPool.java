/*
 * Executor that runs every submitted task one at a time, in post order, on a single lazily started
 * HandlerThread at urgent-audio priority. It keeps a list of tasks posted but not yet finished. A
 * newly submitted prioritized task cancels each pending prioritized task of equal or lower
 * priority. Tasks remove themselves from the list through onTaskDone when their run ends.
 */
package app.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

import util.DebugConfig;

public class PriorityThreadPool implements Executor, PriorityRunnable.OnTaskDoneListener {

    private final byte[] initLock = new byte[0];
    private volatile Handler handler;
    private final byte[] queueLock = new byte[0];
    private final List<PriorityRunnable> queue = new LinkedList<>();

    @Override
    public void onTaskDone(PriorityRunnable task) {
        synchronized (queueLock) {
            queue.remove(task);
        }
    }

    /**
     * Creates the thread and its Handler with double-checked locking. getLooper waits until the
     * thread's looper exists, so the handler is ready when it is published.
     */
    public Handler getHandler() {
        if (this.handler == null) {
            synchronized (initLock) {
                if (this.handler == null) {
                    HandlerThread thread = new HandlerThread("PlayerThread", android.os.Process.THREAD_PRIORITY_URGENT_AUDIO) {
                        @Override
                        public void run() {
                            if (DebugConfig.DEBUG) {
                                Log.d("PriorityThreadPool", "PlayerThread " + Thread.currentThread().getId() + ": start");
                            }
                            super.run();
                            if (DebugConfig.DEBUG) {
                                Log.d("PriorityThreadPool", "PlayerThread " + Thread.currentThread().getId() + ": end");
                            }
                        }
                    };
                    thread.start();
                    synchronized (initLock) {
                        this.handler = new Handler(thread.getLooper());
                    }
                }
            }
        }
        return this.handler;
    }

    @Override
    public void execute(Runnable command) {
        PriorityRunnable task;
        if (command instanceof PriorityRunnable) {
            task = (PriorityRunnable) command;
        } else {
            // -1 表示无优先级：既不取消其他任务，也不会被取消
            task = new PriorityRunnable(-1, command);
        }
        // Replaces any listener set earlier on the task, so the pool always hears when the task
        // ends.
        task.setCompletionListener(this);
        synchronized (queueLock) {
            if (task.getPriority() != -1) {
                for (PriorityRunnable other : queue) {
                    // For example, with pending priorities 3, 5 and -1 and a new task of 4, the 3
                    // is cancelled while the 5 and -1 stay. A cancelled task is still posted and
                    // still calls its listener, which removes it.
                    if (other.getPriority() != -1 && other.getPriority() <= task.getPriority()) {
                        other.cancel();
                    }
                }
            }
            queue.add(task);
        }
        getHandler().post(task);
    }

}
