/*
 * Sends the arrow tap to ActivityLocal.onBackPressed, so it acts as the back key.
 */
package com.prisario.music.activity;

import android.view.View;

/** The local library screen's toolbar back arrow. */
class LocalBackClickListener implements View.OnClickListener {
    private final ActivityLocal activity;

    LocalBackClickListener(ActivityLocal activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
