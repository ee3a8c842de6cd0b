/*
 * Describes a lyric file or directory by name, absolute path, parent path and directory flag, plus
 * a last-modified time and an int type that travel through a Parcel. Two instances are equal when
 * their paths match by StringUtil.isEqual.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import util.StringUtil;

public class LyricFile implements Parcelable {
    private boolean directory;          //是否是目录。
    private long lastModified;          //上次修改时间。
    private String name;                //歌词文件名称。
    private String path;                //歌词文件路径。
    private String parentPath;          //父文件路径。
    private int type;

    public LyricFile() {
    }

    public LyricFile(File file) {
        // lastModified and type stay 0 here; getParent gives null for a file with no parent.
        this.setName(file.getName());
        this.setParentPath(file.getParent());
        this.setPath(file.getAbsolutePath());
        this.setDirectory(file.isDirectory());
    }

    public LyricFile(String path) {
        // A relative path becomes absolute through getAbsolutePath in the File constructor.
        this(new File(path));
    }

    @Override
    public int hashCode() {
        // A constant hash keeps objects with equal paths hashing alike, as equals requires.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            LyricFile other = (LyricFile) obj;
            return StringUtil.isEqual(this.path, other.path);
        } else {
            return false;
        }
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor; type has no setter here and only comes in
        // through that constructor.
        dest.writeLong(lastModified);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(parentPath);
        dest.writeByte((byte) (directory ? 1 : 0));
        dest.writeInt(type);
    }

    protected LyricFile(Parcel in) {
        this.lastModified = in.readLong();
        this.name = in.readString();
        this.path = in.readString();
        this.parentPath = in.readString();
        this.directory = in.readByte() != 0;
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<LyricFile> CREATOR = new Parcelable.Creator<LyricFile>() {
        public LyricFile createFromParcel(Parcel source) {
            return new LyricFile(source);
        }

        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };
}
