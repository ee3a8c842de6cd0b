package com.prisario.music.activity;

import android.view.View;

/** The toolbar's back arrow of ActivityLrcBrowse: the same as the back key. */
class LrcBrowseBackClickListener implements View.OnClickListener {
    private final ActivityLrcBrowse activity;

    LrcBrowseBackClickListener(ActivityLrcBrowse activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
