package com.prisario.music.activity;

import android.view.View;

/**
 * The album picture screen's toolbar arrow: leaves the screen as back does.
 */
class AlbumGetterBackListener implements View.OnClickListener {
    private final ActivityAlbumGetter activity;

    AlbumGetterBackListener(ActivityAlbumGetter activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
