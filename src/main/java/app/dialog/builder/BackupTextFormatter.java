package app.dialog.builder;

import android.content.Context;
import android.text.TextUtils;

import com.lb.library.AppManager;
import com.prisario.music.entity.MusicSet;

import java.io.File;

import app.music.folder.FolderNode;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

/**
 * The built-in music sets with their shown names, and the texts the lists show for a set: its
 * title, its song count and description, the folder info of the directory view, and the text a
 * home-screen shortcut keeps for a set.
 */
public final class BackupTextFormatter {
    private BackupTextFormatter() {
    }

    // ---------------------------------------------------------------- built-in sets

    /** Every song (-1). */
    public static MusicSet getAllMusicSet(Context context) {
        return new MusicSet(MusicSet.ALL, context.getString(R.string.all_songs), 0);
    }

    /** The favourite playlist (1). */
    public static MusicSet getFavouriteSet(Context context) {
        return new MusicSet(MusicSet.FAVOURITE, context.getString(R.string.my_favrite), 0);
    }

    public static MusicSet getRecentlyAddedSet(Context context) {
        return new MusicSet(MusicSet.RECENT_ADDED, context.getString(R.string.recently_added), 0);
    }

    public static MusicSet getRecentlyPlayedSet(Context context) {
        return new MusicSet(MusicSet.RECENT_PLAYED, context.getString(R.string.recently_played), 0);
    }

    public static MusicSet getMostPlayedSet(Context context) {
        return new MusicSet(MusicSet.MOST_PLAYED, context.getString(R.string.most_played), 0);
    }

    /** The directory entry that heads the folder list (-16), with its song count (reads the database). */
    public static MusicSet createDirectorySet(Context context) {
        MusicSet set = new MusicSet(MusicSet.DIRECTORY, context.getString(R.string.directory),
                MusicDataManager.getInstance().getMusicCount(MusicSet.DIRECTORY));
        set.setPath(set.getName());
        return set;
    }

    /** The hidden folders entry that ends the folder list (-14), with its song count (reads the database). */
    public static MusicSet createHiddenFoldersSet(Context context) {
        MusicSet set = new MusicSet(MusicSet.HIDDEN_FOLDERS, context.getString(R.string.hidden_folders),
                MusicDataManager.getInstance().getMusicCount(MusicSet.HIDDEN_FOLDERS));
        set.setPath(set.getName());
        return set;
    }

    // ---------------------------------------------------------------- texts

    /**
     * The name a set is shown with: the built-in lists by their own names, a folder by its last
     * path segment, others by their name.
     */
    public static String getDisplayName(MusicSet set) {
        Context context = AppManager.getInstance().getContext();
        switch (set.getId()) {
            case MusicSet.ALL:
                return context.getString(R.string.all_songs);
            case MusicSet.FAVOURITE:
                return context.getString(R.string.my_favrite);
            case MusicSet.RECENT_ADDED:
                return context.getString(R.string.recently_added);
            case MusicSet.RECENT_PLAYED:
                return context.getString(R.string.recently_played);
            case MusicSet.MOST_PLAYED:
                return context.getString(R.string.most_played);
            case MusicSet.FOLDER:
                if (!TextUtils.isEmpty(set.getName())) {
                    return new File(set.getName()).getName();
                }
                return "";
            default:
                return set.getName() == null ? "" : set.getName();
        }
    }

    /** What a playlist backup holds, e.g. "3 playlists, 40 songs". */
    public static String format(backup.BackupItem item) {
        return AppManager.getInstance().getContext().getString(R.string.backup_description, item.getPlaylistCount(), item.getMusicCount());
    }

    /** "1 song", "12 songs". */
    public static String formatCount(int count) {
        Context context = AppManager.getInstance().getContext();
        return context.getResources().getQuantityString(R.plurals.song_count, count, count);
    }

    /**
     * The line under a set's name: the artist and song count of an album, the album and song
     * count of an artist, the song count of the others.
     */
    public static String getDescription(MusicSet set) {
        Context context = AppManager.getInstance().getContext();
        String count = formatCount(set.getMusicCount());
        if (set.getId() == MusicSet.ALBUM && !TextUtils.isEmpty(set.getArtist())) {
            return set.getArtist() + " · " + count;
        }
        if (set.getId() == MusicSet.ARTIST) {
            return context.getResources().getQuantityString(R.plurals.album_count, set.getAlbumCount(),
                    set.getAlbumCount()) + " · " + count;
        }
        return count;
    }

    /** "2 folders · 5 songs" for a folder of the directory view. */
    public static String formatFolderInfo(FolderNode folder) {
        Context context = AppManager.getInstance().getContext();
        int folders = folder.getFolderCount();
        String songs = formatCount(folder.getMusicCount());
        if (folders == 0) {
            return songs;
        }
        return context.getResources().getQuantityString(R.plurals.folder_count, folders, folders) + " · " + songs;
    }

    /** The question asked before a song is deleted from the device. */
    public static String getText(Context context) {
        return context.getString(R.string.delete_music_tip);
    }

    // ---------------------------------------------------------------- rules

    /** The tags of all songs of an album, artist or genre can be edited together. */
    public static boolean canEditTags(MusicSet set) {
        int id = set.getId();
        return id == MusicSet.ALBUM || id == MusicSet.ARTIST || id == MusicSet.GENRE;
    }

    /** The play-history lists keep their own order; the others can be sorted. */
    public static boolean isSortable(MusicSet set) {
        int id = set.getId();
        return id != MusicSet.MOST_PLAYED && id != MusicSet.RECENT_PLAYED && id != MusicSet.QUEUE;
    }

    // ---------------------------------------------------------------- shortcuts

    /** The text a home-screen shortcut keeps for a set: "id|name|path". */
    public static String formatMusicSet(MusicSet set) {
        return set.getId() + "|" + escape(set.getName()) + "|" + escape(set.getPath());
    }

    /** The set written by formatMusicSet, or null when the text is not one. */
    public static MusicSet parseMusicSet(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String[] parts = text.split("\\|", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            MusicSet set = new MusicSet(Integer.parseInt(parts[0]));
            set.setName(unescape(parts[1]));
            set.setPath(unescape(parts[2]));
            return set;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Null becomes empty; "|" and "\" are written with a "\" before them. */
    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("|", "\\p");
    }

    private static String unescape(String value) {
        if (value.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                builder.append(next == 'p' ? '|' : next);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
