/*
 * Receives the result of an asynchronous lyric rename. When the result size is positive it points
 * the stored lyric mapping from the old path to the new file's path, and RenameSuccessTask runs
 * once that replacement completes.
 */
package app.dialog;

import lyric.LyricLoader;
import app.task.FileTask;

import java.io.File;
import java.util.List;

class RenameResultCallback extends FileTask.Callback {
    final File file;
    final RenameClickListener clickListener;

    RenameResultCallback(RenameClickListener clickListener, File file) {
        this.clickListener = clickListener;
        this.file = file;
    }

    @Override
    public void onResult(List list, int size) {
        if (size > 0) {
            LyricLoader.replaceLyricPath(clickListener.lyricFile.getPath(), file.getPath(), new RenameSuccessTask(RenameResultCallback.this));
        }
    }
}
