package sort;

import app.dialog.builder.MusicPreferences;

/**
 * Sort settings touched by list edits.
 */
public final class SortHelper {

    private SortHelper() {
    }

    /** The user dragged a playlist's songs into a new order: show it in that order from now on. */
    public static void onSortChanged(int setId) {
        MusicPreferences.getInstance().setMusicSelectSortStyle(setId, "track");
        MusicPreferences.getInstance().setSortReverse(setId, false, false);
    }
}
