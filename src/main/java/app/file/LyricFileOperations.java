package app.file;

import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.util.Collections;

import app.task.FileTask;

/** Deletes or renames a lyric file off the main thread. */
public class LyricFileOperations {

    public static void delete(LyricFile lyricFile, FileTask.Callback callback) {
        run(lyricFile, null, callback);
    }

    /** Moves the file to newPath; the callback hears nothing done when that fails. */
    public static void rename(LyricFile lyricFile, String newPath, FileTask.Callback callback) {
        run(lyricFile, newPath, callback);
    }

    private static void run(LyricFile lyricFile, final String newPath, FileTask.Callback callback) {
        new FileTask(Collections.singletonList(new File(lyricFile.getPath())), callback) {
            @Override
            protected boolean process(File file) {
                return newPath == null ? file.delete() : file.renameTo(new File(newPath));
            }
        }.execute();
    }
}
