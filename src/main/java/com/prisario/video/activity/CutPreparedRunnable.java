package com.prisario.video.activity;

/**
 * Runs once CutActivity's player is prepared and its range bar laid out: the bar's cursor goes to
 * the left handle and the player to its first frame, so the paused surface shows a picture.
 */
class CutPreparedRunnable implements Runnable {
    private final CutActivity activity;

    CutPreparedRunnable(CutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isPlayerReady()) {
            activity.rangeBar.resetProgress();
            activity.mediaPlayer.seekTo(0);
            activity.updateCurrentTime();
        }
    }
}
