package com.prisario.video.activity;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.List;

import loader.MediaLoader;
import util.MainHandler;

/**
 * Loads the videos of EditActivity's set off the main thread (a set with a path: that folder's,
 * else all), then shows them; selected positions stay as they are.
 */
class EditLoadVideosTask implements Runnable {
    private final EditActivity activity;

    EditLoadVideosTask(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String path = activity.videoSet.getPath();
        final List<MediaItem> videos = MediaLoader.loadMediaItems(1, path == null ? null : new MediaSet(-6, path), true);
        MainHandler.getInstance().runOnUiThread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (!activity.isDestroyed()) {
                    activity.videos.clear();
                    activity.videos.addAll(videos);
                    activity.adapter.notifyDataSetChanged();
                    activity.updateSelectionState();
                }
            }
        });
    }
}
