package loader;

/**
 * Receives a task's result on the main thread (null when it could not be loaded).
 */
public interface TaskListener {

    void onResult(Object result);
}
