/*
 * run reads both lists through MusicDataManager and then applies them on the UI thread. It refills
 * excludedMusics, gives the songs to the adapter, and updates the empty view, index bar and
 * select-all state from what the adapter now shows.
 */
package com.prisario.music.activity;

import com.prisario.music.entity.MusicSet;

import java.util.List;

import data.MusicDataManager;

/**
 * Loads ActivityAddMusic's songs (all songs for -1, most played for -2) and the songs its set
 * already holds, which cannot be picked again.
 */
class AddMusicLoadTask implements Runnable {
    private final ActivityAddMusic activity;
    /**
     * The id of the source set, wrapped in a new MusicSet when the songs are loaded.
     */
    private final int setId;

    AddMusicLoadTask(ActivityAddMusic activity, int setId) {
        this.activity = activity;
        this.setId = setId;
    }

    @Override
    public void run() {
        List musics = MusicDataManager.getInstance().getMusicList(new MusicSet(setId));
        List existing = MusicDataManager.getInstance().getMusicList(activity.musicSet);
        activity.runOnUiThread(() -> {
            // The screen may be gone when the load ends; its views are then left untouched.
            if (activity.isDestroyed()) {
                return;
            }
            // Filled before setMusicList, because that call rebinds rows, and each row reads
            // excludedMusics.
            activity.excludedMusics.clear();
            activity.excludedMusics.addAll(existing);
            activity.adapter.setMusicList(musics);
            // Checked after setMusicList, so the count reflects the current search filter and not
            // the full list.
            activity.emptyViewHelper.setEmpty(activity.adapter.getItemCount() == 0);
            activity.indexBarHelper.setItems(activity.adapter.musicList);
            activity.updateSelectAllState();
        });
    }
}
