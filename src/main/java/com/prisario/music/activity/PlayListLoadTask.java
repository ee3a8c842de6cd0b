/*
 * Fetches the playlists with MusicDataManager.getPlaylists(true) on whatever thread runs it, then
 * posts a runnable to the activity's UI thread that hands them to the adapter's setSets.
 */
package com.prisario.music.activity;

import com.prisario.music.entity.MusicSet;

import java.util.List;

import data.MusicDataManager;

/** Reads the playlists for ActivityAddToPlayList off the main thread and shows them. */
class PlayListLoadTask implements Runnable {
    private final ActivityAddToPlayList activity;

    PlayListLoadTask(ActivityAddToPlayList activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final List<MusicSet> sets = MusicDataManager.getInstance().getPlaylists(true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.adapter.setSets(sets);
            }
        });
    }
}
