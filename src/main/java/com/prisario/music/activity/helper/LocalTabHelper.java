/*
 * Builds the five tabs of the library screen from one title table, where a tab's id is its index
 * in that table, and maps an id back to its title text.
 */
package com.prisario.music.activity.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import free.mediaplayer.mp3.audio.music.R;

/** The tabs of the local library screen (ActivityLocal), in their order, all shown. */
public final class LocalTabHelper {
    private static final int[] TITLES = {R.string.tracks, R.string.albums, R.string.artists, R.string.folders,
            R.string.genres};

    private LocalTabHelper() {
    }

    public static List<LocalTab> getTabs() {
        List<LocalTab> tabs = new ArrayList<>(TITLES.length);
        for (int id = 0; id < TITLES.length; id++) {
            tabs.add(new LocalTab(id, true));
        }
        return tabs;
    }

    public static String getTabTitle(Context context, int id) {
        // Ids out of range are clamped rather than failing: -1 gives the first title and 7 gives
        // the last.
        return context.getString(TITLES[Math.max(0, Math.min(id, TITLES.length - 1))]);
    }
}
