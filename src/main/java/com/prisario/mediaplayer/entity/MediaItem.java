package com.prisario.mediaplayer.entity;

/**
 * A video (or audio) file of the video part. So far only what the thumbnail loader needs.
 */
public class MediaItem {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
