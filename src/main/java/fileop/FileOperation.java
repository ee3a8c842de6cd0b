package fileop;

import java.util.List;

/**
 * Callbacks of a file operation run over a list of items.
 */
public class FileOperation {

    /** Called on the worker thread with the items the operation finished, before ResultCallback. */
    public interface DoneCallback {
        void onDone(List<OperationItem> done);
    }

    /** Called on the main thread at the end with the items left untreated and the count done. */
    public interface ResultCallback {
        void onResult(List untreated, int count);
    }
}
