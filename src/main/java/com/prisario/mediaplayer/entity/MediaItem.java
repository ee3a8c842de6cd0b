package com.prisario.mediaplayer.entity;

import settings.AppSettings;

/**
 * A video (or audio) file of the video part, as MediaStore lists it.
 */
public class MediaItem {
    private long id;
    private String path;
    private String title;
    private int duration;
    private long size;
    /** Seconds since the epoch, as MediaStore's DATE_ADDED. */
    private long dateAdded;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Milliseconds; 0 when unknown. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    /** The date added in milliseconds, for display. */
    public long getDate() {
        return dateAdded * 1000L;
    }

    /** Where playback of this video last stopped, in milliseconds; 0 if never played. */
    public int getLastPlayPosition() {
        return AppSettings.getInstance().getPlayPosition(path);
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
