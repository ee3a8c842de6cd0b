package com.prisario.music.activity;

import android.database.ContentObserver;
import android.os.Handler;

/** Reloads the playlists screen when the content it watches changes. */
class PlaylistObserver extends ContentObserver {
    private final ActivityPlaylist activity;

    PlaylistObserver(ActivityPlaylist activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        activity.onMusicListChanged();
    }
}
