package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A group of songs: a built-in list, an album, artist, folder or genre, or a user playlist.
 * The id tells the kind; user playlists have positive ids (1 is the favourite list).
 * Albums, artists, folders and genres share one id per kind and are told apart by name
 * (a folder's name and path are its absolute path).
 */
public class MusicSet implements Parcelable {
    /** Every visible song. */
    public static final int ALL = -1;
    /** Most played songs. */
    public static final int MOST_PLAYED = -2;
    /** Recently added songs. */
    public static final int RECENT_ADDED = -3;
    public static final int ARTIST = -4;
    public static final int ALBUM = -5;
    public static final int FOLDER = -6;
    public static final int GENRE = -8;
    /** The play queue. */
    public static final int QUEUE = -9;
    /** Recently played songs. */
    public static final int RECENT_PLAYED = -11;
    /** Hidden folders (the entry of the folder list, and the folder sets it holds). */
    public static final int HIDDEN_FOLDERS = -14;
    /** Songs the user deleted from the library (media type 0). */
    public static final int DELETED = -15;
    /** The directory entry of the folder list: every song, hidden folders included. */
    public static final int DIRECTORY = -16;
    /** Songs hidden one by one. */
    public static final int HIDDEN_MUSIC = -18;
    /** The favourite playlist. */
    public static final int FAVOURITE = 1;

    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        public MusicSet createFromParcel(Parcel in) {
            return new MusicSet(in);
        }

        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };

    private int id;
    private String name;
    private String path;
    private int musicCount;
    private int albumCount;
    private String artist;
    private long albumId;
    private String coverPath;
    private int sortIndex;
    private int position;
    private long date;
    private String tag;

    public MusicSet() {
    }

    public MusicSet(int id) {
        this.id = id;
    }

    public MusicSet(int id, String name, int musicCount) {
        this.id = id;
        this.name = name;
        this.musicCount = musicCount;
    }

    protected MusicSet(Parcel in) {
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        musicCount = in.readInt();
        albumCount = in.readInt();
        artist = in.readString();
        albumId = in.readLong();
        coverPath = in.readString();
        sortIndex = in.readInt();
        position = in.readInt();
        date = in.readLong();
        tag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(musicCount);
        dest.writeInt(albumCount);
        dest.writeString(artist);
        dest.writeLong(albumId);
        dest.writeString(coverPath);
        dest.writeInt(sortIndex);
        dest.writeInt(position);
        dest.writeLong(date);
        dest.writeString(tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** True for the kinds with many sets under one id, told apart by name. */
    public static boolean isNamedKind(int id) {
        return id == ARTIST || id == ALBUM || id == FOLDER || id == GENRE;
    }

    /** Takes every field of the other set. */
    public void copyFrom(MusicSet other) {
        id = other.id;
        name = other.name;
        path = other.path;
        musicCount = other.musicCount;
        albumCount = other.albumCount;
        artist = other.artist;
        albumId = other.albumId;
        coverPath = other.coverPath;
        sortIndex = other.sortIndex;
        position = other.position;
        date = other.date;
        tag = other.tag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The kind of the set; the same number as the id. */
    public int getType() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** A folder's absolute path; for other kinds null unless set. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    /** For an artist: how many albums the artist's songs come from. */
    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    /** For an album: the artist of its songs. */
    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /** The album id of one of the set's songs, for its cover. */
    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /** The user's order of the playlists. */
    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The newest date added (seconds) of the set's songs, or a playlist's creation time. */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /** A free mark for lists, such as "disabled" for a set that already holds the songs. */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Sets are equal when their ids are; albums, artists, folders and genres also need the same
     * name.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MusicSet other = (MusicSet) obj;
        if (id != other.id) {
            return false;
        }
        return !isNamedKind(id) || TextUtils.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        int result = id;
        if (isNamedKind(id) && name != null) {
            result = 31 * result + name.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        return "MusicSet [id=" + id + ", name=" + name + ", count=" + musicCount + "]";
    }
}
