/*
 * Sends a toolbar navigation tap to QueueListActivity.onBackPressed, so the arrow takes the same
 * path as the back key.
 */
package com.prisario.music.activity;

import android.view.View;

/** QueueListActivity's toolbar navigation: back. */
class QueueBackClickListener implements View.OnClickListener {
    private final QueueListActivity activity;

    QueueBackClickListener(QueueListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
