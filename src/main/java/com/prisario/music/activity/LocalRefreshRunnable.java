package com.prisario.music.activity;

/** Refreshes the local library screen's current page. */
class LocalRefreshRunnable implements Runnable {
    private final ActivityLocal activity;

    LocalRefreshRunnable(ActivityLocal activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshCurrentFragment();
    }
}
