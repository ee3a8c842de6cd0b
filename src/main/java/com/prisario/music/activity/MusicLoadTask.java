/*
 * Collects the songs of the given sets off the UI thread and hands them to
 * ActivityPlaylistEdit.onMenuAction on the UI thread, where the anchor view's id picks the action.
 */
package com.prisario.music.activity;

import android.view.View;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.MusicUtil;

import java.util.List;

import util.ToastUtil;

class MusicLoadTask implements Runnable {
    final ActivityPlaylistEdit activity;
    final List sets;
    final boolean forAdd;
    final View anchor;

    MusicLoadTask(ActivityPlaylistEdit activity, List sets, boolean forAdd, View anchor) {
        this.activity = activity;
        this.sets = sets;
        this.forAdd = forAdd;
        this.anchor = anchor;
    }

    @Override
    public void run() {
        // forAdd is passed straight to collectMusics. An empty result shows a toast and never
        // reaches onMenuAction.
        List musics = MusicUtil.collectMusics(sets, forAdd);
        if (musics.isEmpty()) {
            ToastUtil.show(activity, R.string.select_musics_empty);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onMenuAction(anchor.getId(), musics);
            }
        });
    }
}
