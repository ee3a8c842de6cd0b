package app.search;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.lyric.LyricSearchCallback;
import app.lyric.LyricSearchTask;
import app.lyric2.LrcParser;
import app.lyric2.LyricResult;
import data.AsyncRunner;
import lyric.MusicLyricSource;
import util.MainHandler;

/**
 * Looks for a song's lyric off the main thread (MusicLyricSource flags: 1 the saved path, 2 next
 * to the audio file) and reports the parsed result, or status 2 when there is none.
 */
public class LyricSearchManager {
    private static final LyricSearchManager INSTANCE = new LyricSearchManager();

    public static LyricSearchManager getInstance() {
        return INSTANCE;
    }

    public void search(LyricSearchTask task, int flags, LyricSearchCallback callback) {
        if (!callback.isSearchEnabled(task)) {
            return;
        }
        // A fragment callback gets the result only while it is still on the same activity.
        final Context host = callback instanceof Fragment ? ((Fragment) callback).getActivity() : null;
        callback.onSearchStarted(task);
        AsyncRunner.execute(() -> {
            MusicLyricSource source = new MusicLyricSource(task.getMusic());
            LyricResult result = source.find(flags) ? new LrcParser().parse(source) : new LyricResult(2);
            MainHandler.getInstance().post(() -> {
                if (host == null || callback.isAttachedTo(host)) {
                    callback.onSearchResult(task, result);
                }
            });
        });
    }
}
