package com.prisario.mediaplayer.reflect;

import android.graphics.Bitmap;

import com.prisario.mediaplayer.entity.MediaItem;

/** What the video player's notification shows: the video, its frame (may be null), playing or not. */
public class VideoNotifyMusicBinder {
    private MediaItem mediaItem;
    private Bitmap bitmap;
    private boolean playing;

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
