package com.prisario.music.activity;

import android.content.DialogInterface;

/**
 * Cancelling the album picture search leaves the screen, which has nothing else to show.
 */
class AlbumSearchCancelListener implements DialogInterface.OnCancelListener {
    private final ActivityAlbumGetter activity;

    AlbumSearchCancelListener(ActivityAlbumGetter activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
