package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog.builder.MusicPreferences;

/**
 * The app's own song database. musictbl holds every song found by the scan (its _id is the
 * MediaStore id) with what the user adds to it: play counts, last play time, hidden flag, media
 * type (1 in the library, 0 deleted by the user, 2 file removed), lyric path and offset. settbl
 * holds the playlists (id 1 is the favourite list), setmusictbl their songs in order, and
 * hiddenfoldertbl the folders the user hid. A song is visible when its media type is 1, it is
 * not hidden and its folder is not hidden.
 */
public class MusicDataManager {
    private static final String DB_NAME = "music.db";
    private static final int DB_VERSION = 1;
    /** How many songs the recently added, recently played and most played lists hold at most. */
    private static final int RECENT_LIMIT = 100;
    /** Songs are read from musictbl under the alias m. */
    private static final String VISIBLE = visible("m");
    private static final String MUSIC_COLUMNS = "m._id, m.title, m.artist, m.album, m.album_id,"
            + " m.data, m.size, m.duration, m.year, m.genres, m.date_added, m.date_modified,"
            + " m.media_type, m.hidden, m.play_count, m.lyric_path, m.lyric_offset, m.cover_path,"
            + " m.bitrate, m.sample_rate,"
            + " EXISTS (SELECT 1 FROM setmusictbl f WHERE f.set_id = 1 AND f.music_id = m._id), m.track";

    private static volatile MusicDataManager instance;

    /** The condition for a visible song of musictbl under the given alias. */
    private static String visible(String alias) {
        return alias + ".media_type = 1 AND " + alias + ".hidden = 0 AND " + alias
                + ".folder NOT IN (SELECT path FROM hiddenfoldertbl)";
    }

    private final Context context;
    private final Helper helper;
    private SQLiteDatabase database;
    private int openCount;

    private MusicDataManager(Context context) {
        this.context = context;
        helper = new Helper(context);
    }

    /** The database of the running application (a new application gets its own). */
    public static MusicDataManager getInstance() {
        Context context = AppManager.getInstance().getContext();
        MusicDataManager current = instance;
        if (current == null || current.context != context) {
            synchronized (MusicDataManager.class) {
                if (instance == null || instance.context != context) {
                    instance = new MusicDataManager(context);
                }
                current = instance;
            }
        }
        return current;
    }

    /**
     * Opens the database for a caller that runs its own SQL; each call must be paired with
     * closeDatabase.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (openCount++ == 0 || database == null) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /** Closes the database when the last caller that opened it is done. */
    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }

    // ---------------------------------------------------------------- songs

    /** The songs of a built-in list, a playlist, or every set of one kind, by id. */
    public ArrayList<Music> getMusicList(int setId) {
        return getMusicList(new MusicSet(setId), false);
    }

    public ArrayList<Music> getMusicList(MusicSet set) {
        return getMusicList(set, false);
    }

    /**
     * The songs of a set in the order the user chose for it: a playlist in its own order, other
     * sets by their sort setting; selectScreen picks the sort kept for the song selection screen
     * (for playlists too).
     */
    public ArrayList<Music> getMusicList(MusicSet set, boolean selectScreen) {
        String order = set.getId() > 0 && !selectScreen ? "sm.play_order, m._id" : musicOrder(set, selectScreen);
        return queryMusics(set, order);
    }

    /**
     * A playlist's songs by its sort setting rather than its own order: the sort dialog saves
     * this as the playlist's new order.
     */
    public ArrayList<Music> getSetMusicList(MusicSet set) {
        return queryMusics(set, musicOrder(set, false));
    }

    private ArrayList<Music> queryMusics(MusicSet set, String order) {
        ArrayList<Music> list = new ArrayList<>();
        Query query = buildQuery(set);
        if (query == null) {
            return list;
        }
        String sql = "SELECT " + MUSIC_COLUMNS + " FROM " + query.from + " WHERE " + query.where
                + " ORDER BY " + order;
        SQLiteDatabase db = openDatabase();
        try (Cursor cursor = db.rawQuery(sql, query.args)) {
            while (cursor.moveToNext()) {
                list.add(readMusic(cursor));
            }
        } finally {
            closeDatabase();
        }
        return list;
    }

    /** Same as getMusicList(set); the popup menus call it by this name. */
    public ArrayList<Music> getMusics(MusicSet set) {
        return getMusicList(set);
    }

    /** Visible songs of one folder. */
    public ArrayList<Music> getMusicsInFolder(String path) {
        MusicSet set = new MusicSet(MusicSet.FOLDER);
        set.setName(path);
        set.setPath(path);
        return getMusicList(set);
    }

    /** The given songs read again from the database, in the same order; gone ones are left out. */
    public ArrayList<Music> loadMusicsFromList(List<Music> musics) {
        ArrayList<Music> list = new ArrayList<>(musics.size());
        SQLiteDatabase db = openDatabase();
        try {
            for (Music music : musics) {
                try (Cursor cursor = db.rawQuery("SELECT " + MUSIC_COLUMNS + " FROM musictbl m WHERE m._id = ?",
                        new String[]{String.valueOf(music.getMusicId())})) {
                    if (cursor.moveToFirst()) {
                        list.add(readMusic(cursor));
                    }
                }
            }
        } finally {
            closeDatabase();
        }
        return list;
    }

    /** How many songs the set of this id holds. */
    public int getMusicCount(int setId) {
        MusicSet set = new MusicSet(setId);
        loadMusicSetInfo(set);
        return set.getMusicCount();
    }

    /** Adds a song (for example a clip cut from another); returns its row id or -1. */
    public long insertMusic(Music music) {
        ContentValues values = toValues(music);
        values.put("hidden", music.isHidden() ? 1 : 0);
        values.put("date_added", music.getDateAdded() > 0 ? music.getDateAdded() : System.currentTimeMillis() / 1000);
        if (music.getMusicId() > 0) {
            values.put("_id", music.getMusicId());
        }
        SQLiteDatabase db = openDatabase();
        try {
            long id = db.insertWithOnConflict("musictbl", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (id != -1) {
                music.setMusicId((int) id);
            }
            return id;
        } finally {
            closeDatabase();
        }
    }

    /** Writes the song's tags, media type, lyric and cover, and the given hidden flag (0 or 1). */
    public void updateMusic(Music music, int hidden) {
        ContentValues values = toValues(music);
        values.put("hidden", hidden);
        SQLiteDatabase db = openDatabase();
        try {
            db.update("musictbl", values, "_id = ?", new String[]{String.valueOf(music.getMusicId())});
        } finally {
            closeDatabase();
        }
        music.setHidden(hidden != 0);
    }

    /** Writes the songs' tags, media type, lyric and cover; the hidden flags stay. */
    public void updateMusics(List<Music> musics) {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            try {
                for (Music music : musics) {
                    db.update("musictbl", toValues(music), "_id = ?", new String[]{String.valueOf(music.getMusicId())});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeDatabase();
        }
    }

    /** Keeps the lyric time offset (ms) of a song. */
    public void updateLyricOffset(int musicId, int offset) {
        ContentValues values = new ContentValues();
        values.put("lyric_offset", offset);
        update("musictbl", values, "_id = ?", String.valueOf(musicId));
    }

    /** Moves every song using the lyric file oldPath to newPath (null: no lyric file). */
    public void replaceLyricPath(String oldPath, String newPath) {
        ContentValues values = new ContentValues();
        values.put("lyric_path", newPath);
        update("musictbl", values, "lyric_path = ?", oldPath);
    }

    /** Keeps the lyric file chosen for a song. */
    public void updateLyricPath(int musicId, String path) {
        ContentValues values = new ContentValues();
        values.put("lyric_path", path);
        update("musictbl", values, "_id = ?", String.valueOf(musicId));
    }

    /**
     * Counts one play of the song: its play count grows by one and it becomes the most recently
     * played (the most played and recently played lists read these).
     */
    public void recordPlay(Music music) {
        long now = System.currentTimeMillis();
        SQLiteDatabase db = openDatabase();
        try {
            db.execSQL("UPDATE musictbl SET play_count = play_count + 1, last_played = ? WHERE _id = ?",
                    new Object[]{now, music.getMusicId()});
        } finally {
            closeDatabase();
        }
        music.setPlayCount(music.getPlayCount() + 1);
    }

    public void setMusicHidden(Music music, boolean hidden) {
        List<Music> list = new ArrayList<>(1);
        list.add(music);
        setMusicsHidden(list, hidden);
    }

    /** Hides songs one by one (the hidden songs list, -18) or shows them again. */
    public void setMusicsHidden(List<Music> musics, boolean hidden) {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("hidden", hidden ? 1 : 0);
                for (Music music : musics) {
                    db.update("musictbl", values, "_id = ?", new String[]{String.valueOf(music.getMusicId())});
                    music.setHidden(hidden);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeDatabase();
        }
    }

    // ---------------------------------------------------------------- hidden folders

    /** Hides the folder at the set's path (its name when it has no path), or shows it again. */
    public void setMusicSetHidden(MusicSet set, boolean hidden) {
        List<MusicSet> list = new ArrayList<>(1);
        list.add(set);
        setMusicSetsHidden(list, hidden);
    }

    public void setMusicSetsHidden(List<MusicSet> sets, boolean hidden) {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            try {
                for (MusicSet set : sets) {
                    String path = folderPath(set);
                    if (path == null) {
                        continue;
                    }
                    if (hidden) {
                        ContentValues values = new ContentValues();
                        values.put("path", path);
                        db.insertWithOnConflict("hiddenfoldertbl", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        db.delete("hiddenfoldertbl", "path = ?", new String[]{path});
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeDatabase();
        }
    }

    /** Paths of the hidden folders. */
    public List<String> getHiddenFolders() {
        List<String> list = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        try (Cursor cursor = db.rawQuery("SELECT path FROM hiddenfoldertbl ORDER BY path", null)) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            closeDatabase();
        }
        return list;
    }

    // ---------------------------------------------------------------- sets

    /**
     * The sets of one kind: albums (-5), artists (-4), folders (-6), genres (-8), or the hidden
     * folders (-14, given as folder sets). Each has its song count.
     */
    public ArrayList<MusicSet> getMusicSets(int type) {
        return getMusicSets(type, false);
    }

    /** As getMusicSets(type); selectScreen picks the folder sort of the song selection screen. */
    public ArrayList<MusicSet> getMusicSets(int type, boolean selectScreen) {
        ArrayList<MusicSet> list = new ArrayList<>();
        String sql;
        String[] args = null;
        MusicPreferences prefs = MusicPreferences.getInstance();
        if (type == MusicSet.ALBUM) {
            sql = "SELECT album, MAX(artist), MAX(album_id), COUNT(*) AS music_count, MAX(date_added) AS max_date,"
                    + " MAX(year) AS year, COUNT(DISTINCT artist) FROM musictbl m WHERE " + VISIBLE + " GROUP BY album"
                    + " ORDER BY " + setOrder(prefs.getAlbumSortStyle(), prefs.isAlbumSortReverse(),
                    new String[]{"album", "album COLLATE NOCASE", "artist", "MAX(artist) COLLATE NOCASE",
                            "year", "year", "music_count", "music_count", "max(date)", "max_date"}, "album COLLATE NOCASE");
        } else if (type == MusicSet.ARTIST) {
            sql = "SELECT artist, artist, MAX(album_id), COUNT(*) AS music_count, MAX(date_added), 0,"
                    + " COUNT(DISTINCT album) AS album_count FROM musictbl m WHERE " + VISIBLE + " GROUP BY artist"
                    + " ORDER BY " + setOrder(prefs.getArtistSortStyle(), prefs.isArtistSortReverse(),
                    new String[]{"artist", "artist COLLATE NOCASE", "music_count", "music_count",
                            "album_count", "album_count"}, "artist COLLATE NOCASE");
        } else if (type == MusicSet.FOLDER) {
            sql = "SELECT folder, NULL, MAX(album_id), COUNT(*) AS music_count, MAX(date_added) AS max_date, 0, 0"
                    + " FROM musictbl m WHERE " + VISIBLE + " GROUP BY folder"
                    + " ORDER BY " + setOrder(prefs.getFolderSortStyle(selectScreen), prefs.isFolderSortReverse(selectScreen),
                    new String[]{"name", "folder COLLATE NOCASE", "amount", "music_count", "date", "max_date"},
                    "folder COLLATE NOCASE");
        } else if (type == MusicSet.GENRE) {
            sql = "SELECT genres, NULL, MAX(album_id), COUNT(*) AS music_count, MAX(date_added), 0, 0"
                    + " FROM musictbl m WHERE " + VISIBLE + " GROUP BY genres"
                    + " ORDER BY " + setOrder(prefs.getString("genre_sort", "genres"), prefs.getBoolean("genre_sort_reverse", false),
                    new String[]{"genres", "genres COLLATE NOCASE", "music_count", "music_count"}, "genres COLLATE NOCASE");
        } else if (type == MusicSet.HIDDEN_FOLDERS) {
            sql = "SELECT h.path, NULL, MAX(m.album_id), COUNT(m._id), MAX(m.date_added), 0, 0 FROM hiddenfoldertbl h"
                    + " LEFT JOIN musictbl m ON m.folder = h.path AND m.media_type = 1 GROUP BY h.path ORDER BY h.path";
        } else {
            return list;
        }
        int setId = type == MusicSet.HIDDEN_FOLDERS ? MusicSet.FOLDER : type;
        SQLiteDatabase db = openDatabase();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                MusicSet set = new MusicSet(setId);
                set.setName(cursor.getString(0));
                set.setArtist(cursor.getString(1));
                set.setAlbumId(cursor.getLong(2));
                set.setMusicCount(cursor.getInt(3));
                set.setDate(cursor.getLong(4));
                if (type == MusicSet.ARTIST) {
                    set.setAlbumCount(cursor.getInt(6));
                }
                if (setId == MusicSet.FOLDER) {
                    set.setPath(set.getName());
                }
                list.add(set);
            }
        } finally {
            closeDatabase();
        }
        return list;
    }

    /** The album (-5), artist (-4), folder (-6) or genre (-8) set of that name, with its count. */
    public MusicSet getMusicSet(int type, String name) {
        MusicSet set = new MusicSet(type);
        set.setName(name);
        if (type == MusicSet.FOLDER) {
            set.setPath(name);
        }
        loadMusicSetInfo(set);
        return set;
    }

    /** Fills in the set's song count and the album id of its newest song (for the cover). */
    public void loadMusicSetInfo(MusicSet set) {
        Query query = buildQuery(set);
        if (query == null) {
            set.setMusicCount(0);
            return;
        }
        SQLiteDatabase db = openDatabase();
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*), MAX(m.album_id) FROM " + query.from + " WHERE " + query.where, query.args)) {
            if (cursor.moveToFirst()) {
                set.setMusicCount(cursor.getInt(0));
                set.setAlbumId(cursor.getLong(1));
            }
        } finally {
            closeDatabase();
        }
    }

    /** Same as loadMusicSetInfo; the set lists call it by this name. */
    public void updateMusicSet(MusicSet set) {
        loadMusicSetInfo(set);
    }

    /** Same as loadMusicSetInfo; the playlist screen calls it by this name. */
    public void loadMusicCount(MusicSet set) {
        loadMusicSetInfo(set);
    }

    /**
     * The set again as the database has it now, or null when it is gone (a deleted playlist, or
     * an album, artist, folder or genre without songs).
     */
    public MusicSet checkMusicSetExists(MusicSet set) {
        if (set.getId() > 0) {
            SQLiteDatabase db = openDatabase();
            try (Cursor cursor = db.rawQuery("SELECT name FROM settbl WHERE _id = ?", new String[]{String.valueOf(set.getId())})) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                set.setName(cursor.getString(0));
            } finally {
                closeDatabase();
            }
        }
        loadMusicSetInfo(set);
        if (MusicSet.isNamedKind(set.getId()) && set.getMusicCount() == 0) {
            return null;
        }
        return set;
    }

    // ---------------------------------------------------------------- playlists

    /**
     * The user's playlists in the order chosen for them, each with its song count; the favourite
     * list (id 1) first when withFavourite.
     */
    public ArrayList<MusicSet> getPlaylists(boolean withFavourite) {
        ArrayList<MusicSet> list = new ArrayList<>();
        MusicPreferences prefs = MusicPreferences.getInstance();
        String order = setOrder(prefs.getString("playlist_sort", "default"), prefs.getBoolean("playlist_sort_reverse", false),
                new String[]{"default", "s.sort_index", "name", "s.name COLLATE NOCASE", "amount", "music_count", "date", "s.date"},
                "s.sort_index");
        String sql = "SELECT s._id, s.name, s.sort_index, s.date, s.cover_path,"
                + " (SELECT COUNT(*) FROM setmusictbl sm JOIN musictbl m ON m._id = sm.music_id WHERE sm.set_id = s._id AND "
                + VISIBLE
                + ") AS music_count FROM settbl s WHERE s._id " + (withFavourite ? ">= 1" : "> 1")
                + " ORDER BY s._id != 1, " + order;
        SQLiteDatabase db = openDatabase();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                MusicSet set = new MusicSet(cursor.getInt(0), cursor.getString(1), cursor.getInt(5));
                set.setSortIndex(cursor.getInt(2));
                set.setDate(cursor.getLong(3));
                set.setCoverPath(cursor.getString(4));
                list.add(set);
            }
        } finally {
            closeDatabase();
        }
        return list;
    }

    public boolean isSetNameExists(String name) {
        SQLiteDatabase db = openDatabase();
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM settbl WHERE name = ?", new String[]{name})) {
            return cursor.moveToFirst();
        } finally {
            closeDatabase();
        }
    }

    /** A new empty playlist, placed last. */
    public MusicSet createSet(String name) {
        SQLiteDatabase db = openDatabase();
        try {
            int sortIndex = 1;
            try (Cursor cursor = db.rawQuery("SELECT MAX(sort_index) FROM settbl", null)) {
                if (cursor.moveToFirst()) {
                    sortIndex = cursor.getInt(0) + 1;
                }
            }
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("sort_index", sortIndex);
            values.put("date", System.currentTimeMillis());
            long id = db.insert("settbl", null, values);
            MusicSet set = new MusicSet((int) id, name, 0);
            set.setSortIndex(sortIndex);
            return set;
        } finally {
            closeDatabase();
        }
    }

    /** Renames a playlist, or an album, artist or genre by renaming it in each of its songs. */
    public void renameSet(MusicSet set, String name) {
        ContentValues values = new ContentValues();
        String column = set.getId() == MusicSet.ALBUM ? "album" : set.getId() == MusicSet.ARTIST ? "artist"
                : set.getId() == MusicSet.GENRE ? "genres" : null;
        if (column != null) {
            values.put(column, name);
            update("musictbl", values, column + " = ?", set.getName());
            return;
        }
        values.put("name", name);
        update("settbl", values, "_id = ?", String.valueOf(set.getId()));
    }

    /** Keeps the file of a playlist's own cover; null goes back to the default cover. */
    public void updateSetCoverPath(MusicSet set, String coverPath) {
        ContentValues values = new ContentValues();
        values.putNull("cover_path");
        if (coverPath != null) {
            values.put("cover_path", coverPath);
        }
        update("settbl", values, "_id = ?", String.valueOf(set.getId()));
    }

    /** Deletes a playlist and its song list; the favourite list (id 1) stays. */
    public void deletePlaylist(MusicSet set) {
        List<MusicSet> list = new ArrayList<>(1);
        list.add(set);
        deleteMusicSets(list);
    }

    public void deleteMusicSets(List<MusicSet> sets) {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            try {
                for (MusicSet set : sets) {
                    if (set.getId() <= MusicSet.FAVOURITE) {
                        continue;
                    }
                    String[] id = {String.valueOf(set.getId())};
                    db.delete("setmusictbl", "set_id = ?", id);
                    db.delete("settbl", "_id = ?", id);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeDatabase();
        }
    }

    /** Keeps the playlists' order as their sort indexes say. */
    public void saveMusicSetOrder(List<MusicSet> sets) {
        saveSetIndexes(sets, false);
    }

    /** Keeps the playlists' order as their positions say (the playlist editor numbers them 1, 2, ...). */
    public void updateMusicSets(List<MusicSet> sets) {
        saveSetIndexes(sets, true);
    }

    /**
     * Adds the songs to a playlist (top or end, and up to the track limit, as the settings say),
     * leaving out those it holds already. True when at least one was added.
     */
    public boolean addMusicToSet(List<Music> musics, MusicSet set) {
        if (set.getId() <= 0) {
            return false;
        }
        SQLiteDatabase db = openDatabase();
        try {
            return addToSet(db, musics, set.getId());
        } finally {
            closeDatabase();
        }
    }

    /** Adds the songs to each of the playlists; true when any song was added anywhere. */
    public boolean addMusicsToSets(List<Music> musics, List<MusicSet> sets) {
        boolean added = false;
        for (MusicSet set : sets) {
            added |= addMusicToSet(musics, set);
        }
        return added;
    }

    /**
     * Puts the songs into the favourite list (status 1) or takes them out (status 0), and marks
     * them so. True when the list changed.
     */
    public boolean addToFavorite(List<Music> musics, int status) {
        boolean changed;
        SQLiteDatabase db = openDatabase();
        try {
            if (status == 1) {
                changed = addToSet(db, musics, MusicSet.FAVOURITE);
            } else {
                changed = false;
                for (Music music : musics) {
                    changed |= db.delete("setmusictbl", "set_id = 1 AND music_id = ?",
                            new String[]{String.valueOf(music.getMusicId())}) > 0;
                }
            }
        } finally {
            closeDatabase();
        }
        for (Music music : musics) {
            music.setFavorite(status == 1);
            music.setStatus(status);
        }
        return changed;
    }

    /**
     * Empties a playlist, or clears the history behind the recently played (-11) or most played
     * (-2) list.
     */
    public void clearMusicSet(MusicSet set) {
        SQLiteDatabase db = openDatabase();
        try {
            if (set.getId() > 0) {
                db.delete("setmusictbl", "set_id = ?", new String[]{String.valueOf(set.getId())});
            } else if (set.getId() == MusicSet.RECENT_PLAYED) {
                db.execSQL("UPDATE musictbl SET last_played = 0");
            } else if (set.getId() == MusicSet.MOST_PLAYED) {
                db.execSQL("UPDATE musictbl SET play_count = 0");
            }
        } finally {
            closeDatabase();
        }
        set.setMusicCount(0);
    }

    /** Deletes the songs' rows and their playlist entries (their files were deleted). */
    public void deleteMusics(List<Music> musics) {
        SQLiteDatabase db = openDatabase();
        try {
            for (Music music : musics) {
                String[] id = {String.valueOf(music.getMusicId())};
                db.delete("setmusictbl", "music_id = ?", id);
                db.delete("musictbl", "_id = ?", id);
            }
        } finally {
            closeDatabase();
        }
    }

    /**
     * Takes the songs out of a playlist, or out of the recently played (-11) or most played (-2)
     * history.
     */
    public void removeMusicsFromSet(List<Music> musics, MusicSet set) {
        SQLiteDatabase db = openDatabase();
        try {
            for (Music music : musics) {
                String id = String.valueOf(music.getMusicId());
                if (set.getId() > 0) {
                    db.delete("setmusictbl", "set_id = ? AND music_id = ?", new String[]{String.valueOf(set.getId()), id});
                } else if (set.getId() == MusicSet.RECENT_PLAYED) {
                    db.execSQL("UPDATE musictbl SET last_played = 0 WHERE _id = ?", new Object[]{id});
                } else if (set.getId() == MusicSet.MOST_PLAYED) {
                    db.execSQL("UPDATE musictbl SET play_count = 0 WHERE _id = ?", new Object[]{id});
                }
            }
        } finally {
            closeDatabase();
        }
    }

    /** Keeps the songs' order in a playlist as the list gives it. */
    public void saveSetMusicOrder(List<Music> musics, int setId) {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            try {
                for (int i = 0; i < musics.size(); i++) {
                    db.execSQL("UPDATE setmusictbl SET play_order = ? WHERE set_id = ? AND music_id = ?",
                            new Object[]{i, setId, musics.get(i).getMusicId()});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeDatabase();
        }
    }

    /** Puts a playlist's songs in a random order; false when it has none. */
    public boolean shuffleSet(int setId) {
        List<Music> list = getMusicList(setId);
        if (list.isEmpty()) {
            return false;
        }
        Collections.shuffle(list);
        saveSetMusicOrder(list, setId);
        return true;
    }

    // ---------------------------------------------------------------- scan

    /**
     * Brings musictbl in line with what the scan found: new songs are added, known ones get their
     * tags and file facts again (play counts, hidden flag, lyric and deleted state stay), and
     * songs no longer found are removed with their playlist entries. A non-empty scope (folder
     * paths ending in "/") limits the removal to songs under those folders.
     */
    public void syncMusics(List<Music> found, List<String> scope) {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            try {
                Map<Integer, Integer> known = new HashMap<>();
                try (Cursor cursor = db.rawQuery("SELECT _id, media_type, data FROM musictbl", null)) {
                    while (cursor.moveToNext()) {
                        if (inScope(cursor.getString(2), scope)) {
                            known.put(cursor.getInt(0), cursor.getInt(1));
                        }
                    }
                }
                for (Music music : found) {
                    ContentValues values = new ContentValues();
                    values.put("title", music.getTitle());
                    values.put("artist", music.getArtist());
                    values.put("album", music.getAlbum());
                    values.put("album_id", music.getAlbumId());
                    values.put("data", music.getDisplayName());
                    values.put("folder", folderOf(music.getDisplayName()));
                    values.put("size", music.getSize());
                    values.put("duration", music.getDuration());
                    values.put("track", music.getSortIndex());
                    values.put("year", music.getYear());
                    values.put("genres", music.getGenres());
                    values.put("date_added", music.getDateAdded());
                    values.put("date_modified", music.getDateModified());
                    values.put("bitrate", music.getBitrate());
                    values.put("sample_rate", music.getSampleRate());
                    Integer mediaType = known.remove(music.getMusicId());
                    if (mediaType == null) {
                        values.put("_id", music.getMusicId());
                        values.put("media_type", 1);
                        if (db.insertWithOnConflict("musictbl", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                            // Known already under a path outside the scope: it moved.
                            values.remove("_id");
                            values.remove("media_type");
                            db.update("musictbl", values, "_id = ?", new String[]{String.valueOf(music.getMusicId())});
                        }
                    } else {
                        if (mediaType == 2) {
                            // The file came back.
                            values.put("media_type", 1);
                        }
                        db.update("musictbl", values, "_id = ?", new String[]{String.valueOf(music.getMusicId())});
                    }
                }
                for (Integer gone : known.keySet()) {
                    String[] id = {String.valueOf(gone)};
                    db.delete("setmusictbl", "music_id = ?", id);
                    db.delete("musictbl", "_id = ?", id);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeDatabase();
        }
    }

    // ---------------------------------------------------------------- internals

    /** FROM and WHERE (alias m for musictbl) of a set's songs, or null for a set the database has no songs for. */
    private Query buildQuery(MusicSet set) {
        int id = set.getId();
        String visible = VISIBLE;
        if (id > 0) {
            return new Query("musictbl m JOIN setmusictbl sm ON sm.music_id = m._id",
                    "sm.set_id = ? AND " + visible, String.valueOf(id));
        }
        switch (id) {
            case MusicSet.ALL:
                return new Query("musictbl m", visible);
            case MusicSet.MOST_PLAYED:
                return new Query("musictbl m", visible + " AND m.play_count > 0 AND m._id IN (SELECT r._id FROM musictbl r"
                        + " WHERE " + visible("r") + " AND r.play_count > 0 ORDER BY r.play_count DESC, r.last_played DESC LIMIT " + RECENT_LIMIT + ")");
            case MusicSet.RECENT_ADDED:
                return new Query("musictbl m", visible + " AND m._id IN (SELECT r._id FROM musictbl r WHERE " + visible("r")
                        + " ORDER BY r.date_added DESC, r._id DESC LIMIT " + RECENT_LIMIT + ")");
            case MusicSet.RECENT_PLAYED:
                return new Query("musictbl m", visible + " AND m.last_played > 0 AND m._id IN (SELECT r._id FROM musictbl r"
                        + " WHERE " + visible("r") + " AND r.last_played > 0 ORDER BY r.last_played DESC LIMIT " + RECENT_LIMIT + ")");
            case MusicSet.ARTIST:
                return set.getName() == null ? null : new Query("musictbl m", visible + " AND m.artist = ?", set.getName());
            case MusicSet.ALBUM:
                return set.getName() == null ? null : new Query("musictbl m", visible + " AND m.album = ?", set.getName());
            case MusicSet.GENRE:
                return set.getName() == null ? null : new Query("musictbl m", visible + " AND m.genres = ?", set.getName());
            case MusicSet.FOLDER: {
                String path = folderPath(set);
                return path == null ? null : new Query("musictbl m", visible + " AND m.folder = ?", path);
            }
            case MusicSet.HIDDEN_FOLDERS: {
                // The songs of one hidden folder, or of all of them.
                String path = set.getPath();
                if (path != null) {
                    return new Query("musictbl m", "m.media_type = 1 AND m.folder = ?", trimSlash(path));
                }
                return new Query("musictbl m", "m.media_type = 1 AND m.folder IN (SELECT path FROM hiddenfoldertbl)");
            }
            case MusicSet.DELETED:
                return new Query("musictbl m", "m.media_type = 0");
            case MusicSet.DIRECTORY:
                return new Query("musictbl m", "m.media_type = 1 AND m.hidden = 0");
            case MusicSet.HIDDEN_MUSIC:
                return new Query("musictbl m", "m.media_type = 1 AND m.hidden = 1");
            default:
                // The queue (-9) belongs to the player.
                return null;
        }
    }

    /** ORDER BY of a set's songs: fixed for the play-history lists, else the sort the user chose. */
    private String musicOrder(MusicSet set, boolean selectScreen) {
        int id = set.getId();
        if (id == MusicSet.MOST_PLAYED) {
            return "m.play_count DESC, m.last_played DESC";
        }
        if (id == MusicSet.RECENT_PLAYED) {
            return "m.last_played DESC";
        }
        MusicPreferences prefs = MusicPreferences.getInstance();
        String style = prefs.getMusicSelectSortStyle(id, selectScreen);
        boolean reverse = prefs.isSortReverse(id, selectScreen);
        String track = id > 0 ? "sm.play_order" : id == MusicSet.ALBUM
                ? "m.track" + (reverse ? " DESC" : " ASC") + ", m.title COLLATE NOCASE" : "m.title COLLATE NOCASE";
        String order;
        switch (style == null ? "" : style) {
            case "track":
                order = track;
                break;
            case "artist":
                order = "m.artist COLLATE NOCASE";
                break;
            case "album":
                order = "m.album COLLATE NOCASE";
                break;
            case "folder_name":
                order = "m.folder COLLATE NOCASE";
                break;
            case "date":
                order = "m.date_added";
                break;
            case "size":
                order = "m.size";
                break;
            case "duration":
                order = "m.duration";
                break;
            case "year":
                order = "m.year";
                break;
            case "title":
                order = "m.title COLLATE NOCASE";
                break;
            default:
                order = id > 0 ? "sm.play_order" : "m.title COLLATE NOCASE";
                break;
        }
        return order + (reverse ? " DESC" : " ASC") + ", m._id";
    }

    /**
     * ORDER BY for a set list: the stored style is looked up in pairs of (style, column), so only
     * known columns reach the SQL.
     */
    private static String setOrder(String style, boolean reverse, String[] pairs, String fallback) {
        String column = fallback;
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i].equals(style)) {
                column = pairs[i + 1];
                break;
            }
        }
        return column + (reverse ? " DESC" : " ASC");
    }

    private boolean addToSet(SQLiteDatabase db, List<Music> musics, int setId) {
        boolean added = false;
        db.beginTransaction();
        try {
            int order = 0;
            // The settings' "add songs to playlist" (0 top, 1 end) and playlist track limit (0 none).
            boolean top = MusicPreferences.getInstance().getPlaylistAddPosition() == 0;
            int room = Integer.MAX_VALUE;
            try (Cursor cursor = db.rawQuery("SELECT MAX(play_order), MIN(play_order), COUNT(*) FROM setmusictbl WHERE set_id = ?",
                    new String[]{String.valueOf(setId)})) {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    order = top ? cursor.getInt(1) - musics.size() : cursor.getInt(0) + 1;
                }
                room = app.playlist.TrackLimit.getLimit() > 0 ? app.playlist.TrackLimit.getLimit() - cursor.getInt(2) : room;
            }
            for (Music music : musics) {
                if (room <= 0) {
                    break;
                }
                ContentValues values = new ContentValues();
                values.put("set_id", setId);
                values.put("music_id", music.getMusicId());
                values.put("play_order", order);
                if (db.insertWithOnConflict("setmusictbl", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    order++;
                    room--;
                    added = true;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    private void saveSetIndexes(List<MusicSet> sets, boolean byPosition) {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            try {
                for (MusicSet set : sets) {
                    if (set.getId() <= 0) {
                        continue;
                    }
                    int index = byPosition ? set.getPosition() : set.getSortIndex();
                    db.execSQL("UPDATE settbl SET sort_index = ? WHERE _id = ?", new Object[]{index, set.getId()});
                    set.setSortIndex(index);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeDatabase();
        }
    }

    private void update(String table, ContentValues values, String where, String arg) {
        SQLiteDatabase db = openDatabase();
        try {
            db.update(table, values, where, new String[]{arg});
        } finally {
            closeDatabase();
        }
    }

    /** The columns a song's editors may change. */
    private static ContentValues toValues(Music music) {
        ContentValues values = new ContentValues();
        values.put("title", music.getTitle());
        values.put("artist", music.getArtist());
        values.put("album", music.getAlbum());
        values.put("album_id", music.getAlbumId());
        values.put("data", music.getDisplayName());
        values.put("folder", folderOf(music.getDisplayName()));
        values.put("size", music.getSize());
        // The song's length in ms is what trackNumber carries in this app (see readMusic).
        values.put("duration", music.getTrackNumber() != 0 ? music.getTrackNumber() : music.getDuration());
        values.put("year", music.getYear());
        values.put("genres", music.getGenres());
        values.put("date_modified", music.getDateModified());
        values.put("media_type", music.getMediaType());
        values.put("lyric_path", music.getLyricPath());
        values.put("lyric_offset", music.getCoverIndex());
        values.put("cover_path", music.getCoverPath());
        return values;
    }

    /** A song from a row of MUSIC_COLUMNS. */
    private static Music readMusic(Cursor c) {
        Music music = new Music(c.getInt(0));
        music.setTitle(c.getString(1));
        music.setArtist(c.getString(2));
        music.setAlbum(c.getString(3));
        music.setAlbumId(c.getLong(4));
        // The app keeps the file path in displayName (FileNames.getParentPath(getDisplayName())).
        music.setDisplayName(c.getString(5));
        music.setSize(c.getLong(6));
        // The screens read the length from trackNumber and a few from duration: both carry it.
        music.setTrackNumber(c.getInt(7));
        music.setDuration(c.getLong(7));
        music.setYear(c.getInt(8));
        music.setGenres(c.getString(9));
        music.setDateAdded(c.getLong(10));
        music.setDateModified(c.getLong(11));
        music.setMediaType(c.getInt(12));
        music.setHidden(c.getInt(13) != 0);
        music.setPlayCount(c.getInt(14));
        music.setLyricPath(c.getString(15));
        // setCoverPath clears coverIndex, so the cover goes first; coverIndex carries the lyric
        // offset (LyricAdjustDialog).
        music.setCoverPath(c.getString(17));
        music.setCoverIndex(c.getInt(16));
        music.setBitrate(c.getInt(18));
        music.setSampleRate(c.getInt(19));
        // -1: MusicDetailDialog has not yet read the file's audio info (it caches it in position/queueIndex).
        music.setPosition(-1);
        // The track number within the album is the song's sort index.
        music.setSortIndex(c.getInt(21));
        boolean favourite = c.getInt(20) != 0;
        music.setFavorite(favourite);
        // Status 1 marks a favourite for the screens (Music.isActive).
        music.setStatus(favourite ? 1 : 0);
        return music;
    }

    private static boolean inScope(String path, List<String> scope) {
        if (scope == null || scope.isEmpty()) {
            return true;
        }
        for (String folder : scope) {
            if (path != null && path.startsWith(folder)) {
                return true;
            }
        }
        return false;
    }

    /** The folder a set stands for, without a trailing slash. */
    private static String folderPath(MusicSet set) {
        String path = set.getPath() != null ? set.getPath() : set.getName();
        return path == null ? null : trimSlash(path);
    }

    private static String trimSlash(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static String folderOf(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    private static class Query {
        final String from;
        final String where;
        final String[] args;

        Query(String from, String where, String... args) {
            this.from = from;
            this.where = where;
            this.args = args.length == 0 ? null : args;
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE musictbl (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                    + " album_id INTEGER DEFAULT 0, data TEXT, folder TEXT, size INTEGER DEFAULT 0,"
                    + " duration INTEGER DEFAULT 0, track INTEGER DEFAULT 0, year INTEGER DEFAULT 0, genres TEXT,"
                    + " date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0, media_type INTEGER DEFAULT 1,"
                    + " hidden INTEGER DEFAULT 0, play_count INTEGER DEFAULT 0, last_played INTEGER DEFAULT 0,"
                    + " lyric_path TEXT, lyric_offset INTEGER DEFAULT 0, cover_path TEXT, bitrate INTEGER DEFAULT 0,"
                    + " sample_rate INTEGER DEFAULT 0)");
            db.execSQL("CREATE INDEX musictbl_folder ON musictbl (folder)");
            db.execSQL("CREATE TABLE settbl (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                    + " sort_index INTEGER DEFAULT 0, date INTEGER DEFAULT 0, cover_path TEXT)");
            db.execSQL("CREATE TABLE setmusictbl (set_id INTEGER NOT NULL, music_id INTEGER NOT NULL,"
                    + " play_order INTEGER DEFAULT 0, PRIMARY KEY (set_id, music_id))");
            db.execSQL("CREATE TABLE hiddenfoldertbl (path TEXT PRIMARY KEY)");
            // The favourite list always exists as playlist 1; its shown name comes from resources.
            db.execSQL("INSERT INTO settbl (_id, name, sort_index, date) VALUES (1, ?, 0, ?)",
                    new Object[]{"favourite", System.currentTimeMillis()});
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only schema so far: nothing to carry over.
        }
    }
}
