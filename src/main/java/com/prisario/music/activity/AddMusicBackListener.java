/*
 * Forwards a tap on the arrow to onBackPressed, so the arrow acts exactly like the back key.
 */
package com.prisario.music.activity;

import android.view.View;

/** The toolbar's back arrow on ActivityAddMusic. */
class AddMusicBackListener implements View.OnClickListener {
    private final ActivityAddMusic activity;

    AddMusicBackListener(ActivityAddMusic activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
