/*
 * The load runs on the calling worker thread with no set, and only the hand-over to
 * SearchActivity's list happens on the UI thread.
 */
package com.prisario.video.activity;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

import loader.MediaLoader;
import util.MainHandler;

/** Loads all videos off the main thread, then SearchActivity filters them by the current text. */
class SearchLoadVideosTask implements Runnable {
    private final SearchActivity activity;

    SearchLoadVideosTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final List<MediaItem> videos = MediaLoader.loadMediaItems(1, null, true);
        MainHandler.getInstance().runOnUiThread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                // The load can outlast the screen; a destroyed activity's list and views are left
                // alone.
                if (!activity.isDestroyed()) {
                    activity.allVideos.clear();
                    activity.allVideos.addAll(videos);
                    // Calling onTextChanged directly reruns the filter over the new list with the
                    // text already typed, so results show without another keystroke.
                    activity.onTextChanged(activity.searchEdit.getText(), 0, 0, 0);
                }
            }
        });
    }
}
