package task;

import java.util.ArrayList;
import java.util.List;

import util.MainHandler;

/**
 * Runnables posted to the main thread on behalf of one owner (a fragment), so that the owner can
 * drop those still pending when its view goes, and a named task can replace its pending twin.
 */
public class TaskQueue {
    private final List<Runnable> pending = new ArrayList<>();

    /** A task with a name; two tasks with the same name do the same work. */
    public abstract static class NamedRunnable implements Runnable {
        private final String name;

        public NamedRunnable(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** Posts the task; with replace, a pending task of the same name is dropped first. */
    public void post(final Runnable task, boolean replace) {
        if (replace && task instanceof NamedRunnable) {
            removeTask(((NamedRunnable) task).getName());
        }
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                if (pending.remove(task)) {
                    task.run();
                }
            }
        };
        pending.add(task);
        MainHandler.getInstance().post(wrapper);
    }

    /** Drops the pending tasks of that name. */
    public void removeTask(String name) {
        for (Runnable old : new ArrayList<>(pending)) {
            if (old instanceof NamedRunnable && ((NamedRunnable) old).getName().equals(name)) {
                pending.remove(old);
            }
        }
    }

    /** Drops every pending task. */
    public void clear() {
        pending.clear();
    }
}
