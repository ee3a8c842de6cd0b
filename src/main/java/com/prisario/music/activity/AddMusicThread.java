/*
 * The add and the change notice run on this thread; the toast and closing run on the UI thread.
 */
package com.prisario.music.activity;

import java.util.ArrayList;

import app.audio.AudioController;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;
import util.ToastUtil;

/** Adds ActivityAddMusic's picked songs to its set, then closes the screen. */
class AddMusicThread extends Thread {
    private final ActivityAddMusic activity;

    AddMusicThread(ActivityAddMusic activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A copy of the picks is passed, so later changes to selectedMusics cannot reach the add.
        // A false result shows the list_contains_music message instead of success.
        boolean added = MusicDataManager.getInstance().addMusicToSet(new ArrayList<>(activity.selectedMusics), activity.musicSet);
        AudioController.getInstance().notifyDataChanged();
        activity.runOnUiThread(() -> {
            activity.releaseAd();
            ToastUtil.show(activity, added ? R.string.succeed : R.string.list_contains_music);
            activity.finish();
        });
    }
}
