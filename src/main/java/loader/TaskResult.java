package loader;

/**
 * What a task hands its listener: status 1 with the loaded data, or 0 when nothing could be
 * loaded (data null).
 */
public class TaskResult {
    private final Object data;

    public TaskResult(Object data) {
        this.data = data;
    }

    public int getStatus() {
        return data != null ? 1 : 0;
    }

    /** Second name of getStatus. */
    public int getType() {
        return getStatus();
    }

    public Object getData() {
        return data;
    }
}
