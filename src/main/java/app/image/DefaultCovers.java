package app.image;

import com.prisario.music.entity.MusicSet;

import free.mediaplayer.mp3.audio.music.R;

/**
 * The placeholder covers. Loaders take a cover kind: a set kind (MusicSet.ALBUM, ARTIST, FOLDER,
 * GENRE, or a playlist id of 1 and up); any other number is a song.
 */
public class DefaultCovers {

    /** The placeholder picture of a cover kind. */
    public static int getDefaultCover(int kind) {
        switch (kind) {
            case MusicSet.ALBUM:
                return R.drawable.cover_default_album;
            case MusicSet.ARTIST:
                return R.drawable.cover_default_artist;
            case MusicSet.FOLDER:
            case MusicSet.DIRECTORY:
            case MusicSet.HIDDEN_FOLDERS:
                return R.drawable.cover_default_folder;
            case MusicSet.GENRE:
                return R.drawable.cover_default_genre;
            default:
                return kind >= MusicSet.FAVOURITE ? R.drawable.cover_default_playlist : R.drawable.cover_default_music;
        }
    }

    /** The cover kind of a set id. */
    public static int forSetId(int setId) {
        return setId;
    }

    /** The cover kind of a folder; every folder shares one placeholder. */
    public static int forFolder(String folderKey) {
        return MusicSet.FOLDER;
    }
}
