package com.prisario.music.activity;

import free.mediaplayer.mp3.audio.music.R;

import util.ToastUtil;

/** Runs on the UI thread once the picked folders and songs are hidden: confirms and closes the screen. */
class HideCompletedTask implements Runnable {
    private final ActivityHiddenFoldersAdd activity;

    HideCompletedTask(ActivityHiddenFoldersAdd activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            ToastUtil.show(activity, R.string.succeed);
            activity.setResult(android.app.Activity.RESULT_OK);
            activity.finish();
        }
    }
}
