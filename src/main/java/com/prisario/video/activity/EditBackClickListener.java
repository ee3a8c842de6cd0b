package com.prisario.video.activity;

import android.view.View;

/** EditActivity's toolbar arrow: leaves the screen as back does. */
class EditBackClickListener implements View.OnClickListener {
    private final EditActivity activity;

    EditBackClickListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
