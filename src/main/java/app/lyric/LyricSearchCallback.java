package app.lyric;

import android.content.Context;

import app.lyric2.LyricResult;

/** Told about a LyricSearchManager search, on the main thread. */
public interface LyricSearchCallback {
    /** False drops the result: the callback has left the activity the search started from. */
    boolean isAttachedTo(Context activity);

    /** False: the search is not started at all. */
    boolean isSearchEnabled(LyricSearchTask task);

    void onSearchStarted(LyricSearchTask task);

    void onSearchResult(LyricSearchTask task, LyricResult result);
}
