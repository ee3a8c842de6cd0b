package app.task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import data.AsyncRunner;
import util.MainHandler;

/**
 * A job on some files, run off the main thread. Its callback hears on the main thread which
 * files were done, and how many.
 */
public abstract class FileTask implements Runnable {

    /** Told the files a FileTask did (size is their count; 0 when none was done). */
    public abstract static class Callback {
        public abstract void onResult(List list, int size);
    }

    private final List<File> files;
    private final Callback callback;

    protected FileTask(List<File> files, Callback callback) {
        this.files = files;
        this.callback = callback;
    }

    /** Does the job on one file; true when it was done. */
    protected abstract boolean process(File file);

    public void execute() {
        AsyncRunner.execute(this);
    }

    @Override
    public void run() {
        final List<File> done = new ArrayList<>();
        for (File file : files) {
            if (process(file)) {
                done.add(file);
            }
        }
        if (callback != null) {
            MainHandler.getInstance().post(() -> callback.onResult(done, done.size()));
        }
    }
}
