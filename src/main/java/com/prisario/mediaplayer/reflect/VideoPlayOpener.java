package com.prisario.mediaplayer.reflect;

import android.app.Activity;
import android.content.Intent;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.activity.VideoPlayActivity;

import java.util.List;

import app.sleep.PlayerManager;

/** Opens videos in the player: the list becomes the player's queue and the player screen starts. */
public class VideoPlayOpener {
    private static final String AUDIO_SERVICE = "com.prisario.video.service.MAudioPlayService";

    /** Plays item, with the rest of items as the queue around it. */
    public static void doVideoItemClicked(Activity activity, List<MediaItem> items, MediaItem item) {
        PlayerManager.getInstance().setQueue(items, Math.max(0, items.indexOf(item)));
        openPlayer(activity);
    }

    /** Shows the player screen for the current queue, starting playback there. */
    public static void openPlayer(Activity activity) {
        if (PlayerManager.getInstance().getCurrentItem() != null) {
            VideoPlayActivity.launch(activity, true);
        }
    }

    /**
     * Plays item's sound in the background, with the rest of items as the queue; no screen opens.
     * MAudioPlayService plays it and shows the notification.
     */
    public static void doVideoAsAudioClicked(Activity activity, List<MediaItem> items, MediaItem item) {
        PlayerManager.getInstance().setQueue(items, Math.max(0, items.indexOf(item)));
        activity.startService(new Intent().setClassName(activity, AUDIO_SERVICE));
    }
}
