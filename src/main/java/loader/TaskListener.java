package loader;

/**
 * Receives a task's result on the main thread (status 0 when it could not be loaded).
 */
public interface TaskListener {

    void onResult(TaskResult result);
}
