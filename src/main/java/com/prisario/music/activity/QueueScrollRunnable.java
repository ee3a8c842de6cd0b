/*
 * Scrolls the queue screen's list to AudioController's playing index, clamped to 0 so a negative
 * index scrolls to the top; nothing happens when the list is missing.
 */
package com.prisario.music.activity;

import app.audio.AudioController;

/** Scrolls QueueListActivity's list to the playing song. */
class QueueScrollRunnable implements Runnable {
    private final QueueListActivity activity;

    QueueScrollRunnable(QueueListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.recyclerView != null) {
            activity.recyclerView.scrollToPosition(Math.max(0, AudioController.getInstance().getPlayingIndex()));
        }
    }
}
