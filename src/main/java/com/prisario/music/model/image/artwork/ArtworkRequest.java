package com.prisario.music.model.image.artwork;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;

/**
 * What a cover change is for: one song (ofMusic) or one set (ofSet: a playlist, album, artist,
 * folder or genre). It names the file that holds the custom cover, under the app's files folder
 * in "artwork/", and the words an online search starts with.
 */
public class ArtworkRequest implements Parcelable {
    public static final Creator<ArtworkRequest> CREATOR = new Creator<ArtworkRequest>() {
        @Override
        public ArtworkRequest createFromParcel(Parcel in) {
            return new ArtworkRequest(in);
        }

        @Override
        public ArtworkRequest[] newArray(int size) {
            return new ArtworkRequest[size];
        }
    };

    private final Music music;
    private final MusicSet musicSet;

    private ArtworkRequest(Music music, MusicSet musicSet) {
        this.music = music;
        this.musicSet = musicSet;
    }

    private ArtworkRequest(Parcel in) {
        this.music = in.readParcelable(Music.class.getClassLoader());
        this.musicSet = in.readParcelable(MusicSet.class.getClassLoader());
    }

    /** The cover of one song. */
    public static ArtworkRequest ofMusic(Music music) {
        return new ArtworkRequest(music, null);
    }

    /** The cover of a set. */
    public static ArtworkRequest ofSet(MusicSet set) {
        return new ArtworkRequest(null, set);
    }

    public boolean isMusic() {
        return music != null;
    }

    public Music getMusic() {
        return music;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    /** True for a user playlist (id above 0), whose cover path is also kept in the database. */
    public boolean isPlaylist() {
        return musicSet != null && musicSet.getId() > 0;
    }

    /** The song's title or the set's name, for the dialog's header. */
    public String getTitle() {
        return music != null ? music.getTitle() : musicSet.getName();
    }

    /**
     * What the online search looks for: "title artist" for a song, "album artist" for an album,
     * else the set's name.
     */
    public String getSearchKeyword() {
        if (music != null) {
            return join(music.getTitle(), music.getArtist());
        }
        if (musicSet.getId() == MusicSet.ALBUM) {
            return join(musicSet.getName(), musicSet.getArtist());
        }
        return musicSet.getName();
    }

    private static String join(String first, String second) {
        if (second == null || second.isEmpty()) {
            return first;
        }
        return first == null ? second : first + " " + second;
    }

    /**
     * Names the song or set for its file: a song by its id; a playlist by its id; an album,
     * artist, folder or genre by its kind and a hash of its name (a folder's path).
     */
    String getKey() {
        if (music != null) {
            return "music_" + music.getMusicId();
        }
        if (musicSet.getId() > 0) {
            return "set_" + musicSet.getId();
        }
        String name = musicSet.getPath() != null ? musicSet.getPath() : musicSet.getName();
        return "set" + musicSet.getId() + "_" + Integer.toHexString(String.valueOf(name).hashCode());
    }

    /** The file of the custom cover; it exists only after one was chosen. */
    public File getArtworkFile(Context context) {
        return new File(new File(context.getFilesDir(), "artwork"), getKey() + ".jpg");
    }

    /** Whether the user gave this song or set a cover of its own. */
    public boolean hasCustomArtwork(Context context) {
        return getArtworkFile(context).exists();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(music, flags);
        dest.writeParcelable(musicSet, flags);
    }
}
