/*
 * Describes a group of videos (id, name, count, path, date) and carries it across components as a
 * Parcelable. The Parcel constructor and writeToParcel share one field order, and CREATOR uses
 * that constructor to rebuild instances.
 */
package com.prisario.video.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoSet implements Parcelable {
    private int id;
    private String name;
    private int videoCount;
    private String path;
    private long date;

    public long getDate() {
        return this.date;
    }

    public VideoSet() {

    }

    /**
     * Sets only id and name; videoCount and date stay 0 and path stays null until their setters
     * run.
     */
    public VideoSet(int id, String name) {
        super();
        this.id = id;
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Must read in writeToParcel's order: id, name, videoCount, path, date. A mismatch silently
     * scrambles the fields.
     */
    public VideoSet(Parcel source) {
        this.id = source.readInt();
        this.name = source.readString();
        this.videoCount = source.readInt();
        this.path = source.readString();
        this.date = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getVideoCount() {
        return videoCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.videoCount);
        dest.writeString(this.path);
        dest.writeLong(this.date);

    }

    /**
     * Raw Creator type, so results come back as Object and callers cast them to VideoSet.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return new VideoSet(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new VideoSet[size];
        }
    };

    @Override
    public String toString() {
        return "VideoSet{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", videoCount=" + videoCount +
                ", path='" + path + '\'' +
                ", date=" + date +
                '}';
    }
}
