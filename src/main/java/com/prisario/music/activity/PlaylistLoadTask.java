package com.prisario.music.activity;

import java.util.List;

/** Background load of the playlists screen's list; the rows are set on the main thread. */
class PlaylistLoadTask implements Runnable {
    private final ActivityPlaylist activity;

    PlaylistLoadTask(ActivityPlaylist activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final List playlists = activity.getPlaylists();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) {
                    activity.adapter.setItems(playlists);
                }
            }
        });
    }
}
