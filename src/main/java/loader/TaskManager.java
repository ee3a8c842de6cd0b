package loader;

import android.content.Context;

import com.lb.library.AppManager;

import java.util.HashMap;
import java.util.Map;

import db.TaskExecutor;

import util.MainHandler;

/**
 * Runs tasks off the main thread and hands results to their listeners on the main thread. A task
 * cancelled (by key) before it ends delivers nothing; a newer task under the same key replaces it.
 */
public class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();
    private final Map<String, Task> running = new HashMap<>();

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public void execute(final Task task) {
        synchronized (running) {
            running.put(task.key, task);
        }
        final Object cached = task.cache != null && !task.forceRefresh ? task.cache.get() : null;
        if (cached != null) {
            MainHandler.getInstance().post(() -> deliver(task, cached));
            return;
        }
        TaskExecutor.getInstance().execute(() -> {
            Context context = AppManager.getInstance().getApplication();
            final Object result = task.loader.load(context, task.config);
            // A forced refresh drops the kept result, so the next ordinary load reads the list afresh.
            if (task.cache != null && result != null) {
                task.cache.put(task.forceRefresh ? null : result);
            }
            MainHandler.getInstance().post(() -> deliver(task, result));
        });
    }

    public void cancel(String key) {
        synchronized (running) {
            running.remove(key);
        }
    }

    private void deliver(Task task, Object result) {
        synchronized (running) {
            if (running.get(task.key) != task) {
                return;
            }
            running.remove(task.key);
        }
        if (task.listener != null) {
            task.listener.onResult(new TaskResult(result));
        }
    }
}
