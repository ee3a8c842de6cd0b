package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

import settings.AppSettings;

/**
 * A video (or audio) file of the video part, as MediaStore lists it.
 */
public class MediaItem implements Parcelable {
    private long id;
    private String path;
    private String title;
    private int duration;
    private long size;
    /** Seconds since the epoch, as MediaStore's DATE_ADDED. */
    private long dateAdded;
    /** 1: video; the video part plays audio files too. */
    private int mediaType = 1;
    /** Picture size in pixels, known once a player has opened the file. */
    private int width;
    private int height;
    /** Recycle bin state for MediaLoader.deleteMediaItems: 1 restored, otherwise moved into the bin. */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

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

    public int getPlayedPosition() {
        return getLastPlayPosition();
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

    public MediaItem() {
    }

    /** An item with no file, for screens opened without one. */
    public static MediaItem createEmpty(int mediaType) {
        MediaItem item = new MediaItem();
        item.setMediaType(mediaType);
        return item;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /** 0: an audio file, which takes lyrics where a video takes subtitles. */
    public boolean isAudio() {
        return mediaType == 0;
    }

    /** The subtitle (or lyric) file chosen for this item; null for none. */
    public String getLyricPath() {
        return AppSettings.getInstance().getSubtitle(path);
    }

    public void setLyricPath(String lyricPath) {
        AppSettings.getInstance().setSubtitle(path, lyricPath);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Passed to dialogs and screens in a Bundle or Intent. */
    protected MediaItem(Parcel in) {
        id = in.readLong();
        path = in.readString();
        title = in.readString();
        duration = in.readInt();
        size = in.readLong();
        dateAdded = in.readLong();
        mediaType = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeLong(dateAdded);
        dest.writeInt(mediaType);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
