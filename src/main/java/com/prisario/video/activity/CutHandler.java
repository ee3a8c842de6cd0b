package com.prisario.video.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lb.library.AndroidUtil;

import java.lang.ref.WeakReference;

/**
 * CutActivity's messages. 0: the video can't be played, the screen closes. 1: while playing, the
 * time and the bar's cursor follow the player every 100 ms, and playback stops at the right
 * handle (the next play starts at the left one).
 */
class CutHandler extends Handler {
    private final WeakReference<CutActivity> activityRef;

    CutHandler(CutActivity activity, Looper looper) {
        super(looper);
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        CutActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (msg.what == 0) {
            AndroidUtil.end(activity);
        } else if (msg.what == 1 && activity.isPlayerReady() && activity.duration > 0) {
            int position = activity.mediaPlayer.getCurrentPosition();
            activity.updateCurrentTime();
            activity.rangeBar.setProgress((int) (position * 99L / activity.duration));
            // The right handle in milliseconds, the way CutActivity converts progress.
            if (position >= (int) (activity.duration * activity.rangeBar.getRightProgress() / 99.0F)) {
                activity.pausePlayback();
                activity.needSeekToStart = true;
            } else {
                sendEmptyMessageDelayed(1, 100);
            }
        }
    }
}
