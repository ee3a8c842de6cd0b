/*
 * Forwards a navigation click to CutActivity.onBackPressed, so the arrow and the back key take one
 * route.
 */
package com.prisario.video.activity;

import android.view.View;

/** CutActivity's toolbar navigation: back. */
class CutBackClickListener implements View.OnClickListener {
    private final CutActivity activity;

    CutBackClickListener(CutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
