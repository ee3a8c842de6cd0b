package com.prisario.mediaplayer.service;

import android.app.Service;
import android.graphics.Bitmap;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.reflect.VideoNotifyMusicBinder;

import notify.AudioNotification;
import notify.PlaybackStateManager;

/**
 * Base of the services that play the video player's queue without its screen (MAudioPlayService).
 * The artwork targets of notify/ hand it the current video's frame once Glide has it.
 */
public abstract class VideoPlayService extends Service {
    private static VideoPlayService current;

    /** Whether such a service is running (between its onCreate and onDestroy). */
    public static boolean isRunning() {
        return current != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        current = this;
    }

    @Override
    public void onDestroy() {
        if (current == this) {
            current = null;
        }
        stopForeground(true);
        super.onDestroy();
    }

    /** Shows the notification for binder's video, frame and state. */
    public void updateNotification(VideoNotifyMusicBinder binder) {
        AudioNotification.get(this).post(this, binder);
    }

    /** Puts the video's frame into the media session (lock screen, Bluetooth). */
    public void updateArtwork(MediaItem mediaItem, Bitmap bitmap) {
        PlaybackStateManager.getInstance().setArtwork(mediaItem, bitmap);
    }
}
