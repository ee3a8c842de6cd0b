/*
 * Each query rescans the folder through rows and collect, so rows reflect the files as they are at
 * that moment; readTags fills a seven-slot array, where the platform retriever wins and the WAV or
 * ID3v1 readers only fill slots still null.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for Android's media provider (MediaStore), which Robolectric does not have. Tests and
 * the start command register it under the authority "media" and point it at a folder; it then
 * answers MediaStore.Audio.Media and MediaStore.Video.Media queries with one row per audio or
 * video file found under that folder, and Audio.Genres queries for one song. Tags come from
 * MediaMetadataRetriever when it knows them, else from a WAV file's header and INFO chunk or an
 * MP3 file's ID3v1 tag, else from the file name. Selection and sort order are ignored: callers
 * filter the rows themselves. Writes are not supported.
 */
public class MediaStoreStandIn extends ContentProvider {
    public static final String AUTHORITY = "media";
    /** The system property the start command may use to name the folder. */
    public static final String FOLDER_PROPERTY = "mediastore.folder";

    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "m4a", "flac", "aac", "amr", "opus", "mid");
    private static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "3gp", "webm", "avi", "mov");
    private static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.ARTIST, MediaStore.MediaColumns.ALBUM, MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.Audio.AudioColumns.ARTIST_ID, MediaStore.Audio.AudioColumns.GENRE, MediaStore.Audio.AudioColumns.TRACK,
            MediaStore.Audio.AudioColumns.YEAR, MediaStore.Audio.AudioColumns.IS_MUSIC,
            MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_ALARM,
            MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_PODCAST,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT};

    private static volatile File folder;

    /** The folder whose files the provider serves. */
    public static void setFolder(File dir) {
        folder = dir;
    }

    private static File getFolder() {
        if (folder != null) {
            return folder;
        }
        String path = System.getProperty(FOLDER_PROPERTY);
        return path == null ? null : new File(path);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** content://media/VOLUME/audio|video/media[/ID[/genres]] */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // The volume segment is never read, so every volume, internal or external, lists the same
        // files, unlike Android, which keeps a separate store per volume.
        if (path.size() < 3 || !"media".equals(path.get(2))) {
            return new MatrixCursor(projection != null ? projection : COLUMNS);
        }
        boolean audio = "audio".equals(path.get(1));
        if (path.size() == 5 && audio && "genres".equals(path.get(4))) {
            String[] columns = projection != null ? projection : new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};
            MatrixCursor genres = new MatrixCursor(columns);
            for (Object[] row : rows(true)) {
                if (String.valueOf(row[0]).equals(path.get(3)) && row[15] != null) {
                    Object[] out = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        // The genre _ID is the absolute hash of the genre name rather than the row
                        // id of a genres table as in Android, so two songs with the same genre
                        // share one id.
                        out[i] = MediaStore.Audio.Genres.NAME.equals(columns[i]) ? row[15] : Math.abs(row[15].hashCode());
                    }
                    genres.addRow(out);
                }
            }
            return genres;
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<String> all = Arrays.asList(COLUMNS);
        for (Object[] row : rows(audio)) {
            if (path.size() == 4 && !String.valueOf(row[0]).equals(path.get(3))) {
                continue;
            }
            Object[] out = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int index = all.indexOf(columns[i]);
                out[i] = index < 0 ? null : row[index];
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    /** One row (in COLUMNS order) per audio or video file under the folder. */
    private static List<Object[]> rows(boolean audio) {
        List<File> files = new ArrayList<>();
        File dir = getFolder();
        if (dir != null) {
            collect(dir, audio ? AUDIO : VIDEO, files);
        }
        List<Object[]> rows = new ArrayList<>();
        for (File file : files) {
            String[] tags = readTags(file);
            String name = file.getName();
            String ext = extension(name);
            String parent = file.getParentFile().getAbsolutePath();
            long seconds = file.lastModified() / 1000;
            String album = tags[2] != null ? tags[2] : file.getParentFile().getName();
            // _ID is the path's hash masked to a non-negative value, so it changes when a file is
            // moved, unlike Android's stored row ids. DATE_ADDED repeats the modification time,
            // where Android records when the file entered the store.
            rows.add(new Object[]{
                    (long) (file.getAbsolutePath().hashCode() & 0x7fffffff), file.getAbsolutePath(), name,
                    tags[0] != null ? tags[0] : name.substring(0, name.length() - ext.length() - 1), file.length(),
                    (audio ? "audio/" : "video/") + ("mp3".equals(ext) ? "mpeg" : ext), seconds, seconds,
                    tags[4] != null ? Long.parseLong(tags[4]) : 0L, parent.hashCode(), file.getParentFile().getName(),
                    tags[1] != null ? tags[1] : "<unknown>", album, (long) (album.hashCode() & 0x7fffffff),
                    (long) (String.valueOf(tags[1]).hashCode() & 0x7fffffff), tags[3],
                    tags[5] != null ? Integer.parseInt(tags[5]) : 0, tags[6] != null ? Integer.parseInt(tags[6]) : 0,
                    audio ? 1 : 0, 0, 0, 0, 0, 0, 0});
        }
        return rows;
    }

    private static void collect(File dir, List<String> extensions, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, extensions, out);
            } else if (extensions.contains(extension(child.getName()))) {
                out.add(child);
            }
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** title, artist, album, genre, duration (ms), track, year; null where unknown. */
    private static String[] readTags(File file) {
        String[] tags = new String[7];
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_GENRE,
                MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER,
                MediaMetadataRetriever.METADATA_KEY_YEAR};
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            for (int i = 0; i < keys.length; i++) {
                tags[i] = retriever.extractMetadata(keys[i]);
            }
        } catch (RuntimeException e) {
            // Not readable by the platform: the file itself is read below.
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // Nothing held.
            }
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            if ("wav".equals(extension(file.getName()))) {
                readWav(in, tags);
            } else if ("mp3".equals(extension(file.getName())) && in.length() >= 128) {
                readId3v1(in, tags);
            }
        } catch (IOException | RuntimeException e) {
            // Tags stay unknown.
        }
        for (int i = 4; i < 7; i++) {
            if (tags[i] != null && !tags[i].matches("\\d+")) {
                tags[i] = tags[i].replaceAll("\\D.*", "");
                tags[i] = tags[i].isEmpty() ? null : tags[i];
            }
        }
        return tags;
    }

    /** The length from the fmt and data chunks, tags from the LIST/INFO chunk (INAM, IART, IPRD, IGNR, ITRK, ICRD). */
    private static void readWav(RandomAccessFile in, String[] tags) throws IOException {
        byte[] id = new byte[4];
        in.seek(12);
        long byteRate = 0;
        while (in.getFilePointer() + 8 <= in.length()) {
            in.readFully(id);
            long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            long next = in.getFilePointer() + size + (size & 1);
            String chunk = new String(id, StandardCharsets.US_ASCII);
            if ("fmt ".equals(chunk)) {
                in.skipBytes(8);
                byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            } else if ("data".equals(chunk) && byteRate > 0 && tags[4] == null) {
                tags[4] = String.valueOf(size * 1000 / byteRate);
            } else if ("LIST".equals(chunk)) {
                in.readFully(id);
                while (in.getFilePointer() + 8 <= next) {
                    in.readFully(id);
                    int length = Integer.reverseBytes(in.readInt());
                    byte[] text = new byte[length];
                    in.readFully(text);
                    if ((length & 1) == 1) {
                        in.skipBytes(1);
                    }
                    String value = new String(text, StandardCharsets.UTF_8).replace("\0", "").trim();
                    int slot = Arrays.asList("INAM", "IART", "IPRD", "IGNR", "", "ITRK", "ICRD")
                            .indexOf(new String(id, StandardCharsets.US_ASCII));
                    if (slot >= 0 && tags[slot] == null && !value.isEmpty()) {
                        tags[slot] = value;
                    }
                }
            }
            in.seek(next);
        }
    }

    private static void readId3v1(RandomAccessFile in, String[] tags) throws IOException {
        byte[] tag = new byte[128];
        in.seek(in.length() - 128);
        in.readFully(tag);
        if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G') {
            return;
        }
        String[] values = {text(tag, 3), text(tag, 33), text(tag, 63)};
        for (int i = 0; i < 3; i++) {
            if (tags[i] == null && !values[i].isEmpty()) {
                tags[i] = values[i];
            }
        }
        String year = new String(tag, 93, 4, StandardCharsets.ISO_8859_1).trim();
        if (tags[6] == null && !year.isEmpty()) {
            tags[6] = year;
        }
    }

    private static String text(byte[] tag, int offset) {
        return new String(tag, offset, 30, StandardCharsets.ISO_8859_1).replace("\0", "").trim();
    }

    @Override
    public String getType(Uri uri) {
        List<String> path = uri.getPathSegments();
        // An item URI ending in an id still gets the dir type here, whereas Android answers
        // vnd.android.cursor.item/audio or video for a single row.
        return path.size() > 1 && "video".equals(path.get(1)) ? "vnd.android.cursor.dir/video" : "vnd.android.cursor.dir/audio";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
