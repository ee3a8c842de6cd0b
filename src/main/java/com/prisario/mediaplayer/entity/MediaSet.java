package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.AppManager;

import java.io.File;

import free.mediaplayer.mp3.audio.music.R;

/**
 * A group of videos: all videos (type -1), one folder (type -6, path is the folder) or the safe
 * box of hidden videos (type -14). Passed
 * between screens as a Parcelable.
 */
public class MediaSet implements Parcelable {
    private final int type;
    private final String path;

    public MediaSet(int type, String path) {
        this.type = type;
        this.path = path;
    }

    /** A set without a path, such as the safe box (-14). */
    public MediaSet(int type) {
        this(type, null);
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return type;
    }

    public String getPath() {
        return path;
    }

    /** The folder's name; for all videos, the label of that list. */
    public String getName() {
        return path == null ? AppManager.getInstance().getApplication().getString(R.string.video_videos)
                : new File(path).getName();
    }

    /** Where the set is: the folder's path, empty for all videos. */
    public String getDescription() {
        return path == null ? "" : path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(path);
    }

    public static final Creator<MediaSet> CREATOR = new Creator<MediaSet>() {
        @Override
        public MediaSet createFromParcel(Parcel in) {
            return new MediaSet(in.readInt(), in.readString());
        }

        @Override
        public MediaSet[] newArray(int size) {
            return new MediaSet[size];
        }
    };
}
