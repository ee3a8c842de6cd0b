package com.prisario.mediaplayer.reflect;

import android.app.Activity;
import android.content.Intent;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

import app.sleep.PlayerManager;
import display.VideoDisplay;

/** Opens videos in the player: the list becomes the player's queue and the player screen starts. */
public class VideoPlayOpener {
    /** The player screen, named here because it joins the build after its openers. */
    private static final String PLAY_ACTIVITY = "com.prisario.video.activity.VideoPlayActivity";

    /** Plays item, with the rest of items as the queue around it. */
    public static void doVideoItemClicked(Activity activity, List<MediaItem> items, MediaItem item) {
        PlayerManager.getInstance().setQueue(items, Math.max(0, items.indexOf(item)));
        openPlayer(activity);
    }

    /** Shows the player screen for the current queue, starting playback there. */
    public static void openPlayer(Activity activity) {
        if (PlayerManager.getInstance().getCurrentItem() != null) {
            activity.startActivity(new Intent().setClassName(activity, PLAY_ACTIVITY).putExtra("KEY_AUTO_PLAY", true));
        }
    }

    /** Plays item's sound in the background, with the rest of items as the queue; no screen opens. */
    public static void doVideoAsAudioClicked(Activity activity, List<MediaItem> items, MediaItem item) {
        PlayerManager.getInstance().setQueue(items, Math.max(0, items.indexOf(item)));
        PlayerManager.getInstance().setVideoDisplay(VideoDisplay.none());
        PlayerManager.getInstance().play();
    }
}
