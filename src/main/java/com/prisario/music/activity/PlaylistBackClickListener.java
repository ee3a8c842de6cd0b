/*
 * Sends a toolbar navigation tap to ActivityPlaylist.onBackPressed, so the arrow takes the same
 * path as the back key.
 */
package com.prisario.music.activity;

import android.view.View;

/** The playlists screen's toolbar back arrow. */
class PlaylistBackClickListener implements View.OnClickListener {
    private final ActivityPlaylist activity;

    PlaylistBackClickListener(ActivityPlaylist activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
