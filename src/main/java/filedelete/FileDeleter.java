/*
 * Deletes songs' files on AsyncRunner: each song's path comes from MusicPlayService.getPath, its
 * file is deleted, and an OperationItem holding the file and a DeleteTarget goes to the deleted or
 * the untreated list. doneCallback then gets the deleted list on the worker thread, and
 * resultCallback is posted to the main thread with the untreated items and the deleted count.
 */
package filedelete;

import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import data.AsyncRunner;
import fileop.FileOperation;
import fileop.OperationItem;
import util.MainHandler;

/**
 * Deletes songs' files off the main thread. A song counts as deleted when its file is gone
 * afterwards; the others come back as untreated.
 */
public class FileDeleter {

    public static void delete(final List<Music> musics, final FileOperation.DoneCallback doneCallback,
                              final FileOperation.ResultCallback resultCallback) {
        AsyncRunner.execute(() -> {
            final List<OperationItem> deleted = new ArrayList<>();
            final List<OperationItem> untreated = new ArrayList<>();
            for (Music music : musics) {
                String path = MusicPlayService.getPath(music);
                File file = path == null ? null : new File(path);
                OperationItem item = new OperationItem(file, new DeleteTarget(music));
                // A song with no path, or whose file is already missing, counts as deleted; only a
                // file that fails to delete and still exists is left untreated.
                if (file == null || file.delete() || !file.exists()) {
                    deleted.add(item);
                } else {
                    untreated.add(item);
                }
            }
            if (doneCallback != null) {
                doneCallback.onDone(deleted);
            }
            MainHandler.getInstance().post(() -> resultCallback.onResult(untreated, deleted.size()));
        });
    }
}
