package task;

/**
 * The name screens use for TaskQueue's named runnables: postTask(new Task.NamedRunnable(name) {...}).
 */
public class Task {

    public abstract static class NamedRunnable extends TaskQueue.NamedRunnable {

        public NamedRunnable(String name) {
            super(name);
        }
    }
}
