/*
 * A tap on the arrow calls the screen's goBack, not onBackPressed.
 */
package com.prisario.music.activity;

import android.view.View;

/** ActivityAddToPlayList's toolbar navigation: back. */
class AddToPlayListBackListener implements View.OnClickListener {
    private final ActivityAddToPlayList activity;

    AddToPlayListBackListener(ActivityAddToPlayList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goBack();
    }
}
