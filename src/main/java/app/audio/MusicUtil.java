package app.audio;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.GenresUpdateService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.dialog.builder.MusicPreferences;
import data.MusicDataManager;
import db.TaskExecutor;
import free.mediaplayer.mp3.audio.music.R;

/**
 * The library scan (the device's audio from MediaStore into MusicDataManager) and the small song
 * helpers the screens share: time, size and date text, search highlights, seek steps.
 */
public final class MusicUtil {
    private static final String UNKNOWN = "Unknown";
    private static volatile boolean scanning;

    private MusicUtil() {
    }

    // ---------------------------------------------------------------- scan

    /**
     * Scans the whole library again on a background thread; when notify is set the player and
     * its screens are told that the song data changed.
     */
    public static void rescan(final boolean notify) {
        final Context context = AppManager.getInstance().getContext();
        scanning = true;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    scan(context, null);
                } finally {
                    scanning = false;
                }
                if (notify) {
                    AudioController.getInstance().notifyQueueUpdated();
                }
            }
        });
    }

    public static boolean isScanning() {
        return scanning;
    }

    /**
     * Reads the device's audio from MediaStore into the database and returns how many songs it
     * kept. Folders limits the scan to those folders (and their subfolders); null or empty scans
     * everything. Songs shorter or smaller than the limits of MusicPreferences are left out
     * when those filters are on, and ringtones, alarms and notification sounds when that filter
     * is on. Hidden folders and hidden songs stay hidden: the flags live in the database.
     */
    public static int scan(Context context, List<String> folders) {
        MusicPreferences prefs = MusicPreferences.getInstance();
        long minDuration = prefs.isIgnore60secondsMusic() ? prefs.getExcludeMusicDuration() : 0;
        long minSize = prefs.isIgnore50KMusic() ? prefs.getExcludeMusicSize() : 0;
        boolean ignoreRingtone = prefs.isIgnoreRingtone();
        List<String> scope = new ArrayList<>();
        if (folders != null) {
            for (String folder : folders) {
                scope.add(folder.endsWith("/") ? folder : folder + "/");
            }
        }

        List<Music> found = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = getString(cursor, MediaStore.Audio.Media.DATA);
                if (TextUtils.isEmpty(path) || !inScope(path, scope)) {
                    continue;
                }
                // Songs are kept; ringtones, alarms and notification sounds only without the filter.
                if (isSound(cursor) ? ignoreRingtone : getLong(cursor, MediaStore.Audio.Media.IS_MUSIC) == 0) {
                    continue;
                }
                long duration = getLong(cursor, MediaStore.Audio.Media.DURATION);
                long size = getLong(cursor, MediaStore.Audio.Media.SIZE);
                if (duration < minDuration || size < minSize) {
                    continue;
                }
                found.add(readMusic(cursor, path, duration, size));
            }
        } catch (RuntimeException e) {
            // No media provider, or storage access not granted: the library stays as it was.
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        MusicDataManager.getInstance().syncMusics(found, scope);
        // Songs whose row had no genre get it from the system's genre table (older Android).
        GenresUpdateService.startUpdate(context);
        return found.size();
    }

    private static boolean inScope(String path, List<String> scope) {
        if (scope.isEmpty()) {
            return true;
        }
        for (String folder : scope) {
            if (path.startsWith(folder)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSound(Cursor cursor) {
        return getLong(cursor, MediaStore.Audio.Media.IS_RINGTONE) != 0
                || getLong(cursor, MediaStore.Audio.Media.IS_ALARM) != 0
                || getLong(cursor, MediaStore.Audio.Media.IS_NOTIFICATION) != 0;
    }

    private static Music readMusic(Cursor cursor, String path, long duration, long size) {
        Music music = new Music((int) getLong(cursor, MediaStore.Audio.Media._ID));
        String title = getString(cursor, MediaStore.Audio.Media.TITLE);
        if (TextUtils.isEmpty(title)) {
            title = new File(path).getName();
            int dot = title.lastIndexOf('.');
            if (dot > 0) {
                title = title.substring(0, dot);
            }
        }
        music.setTitle(title);
        music.setArtist(orUnknown(getString(cursor, MediaStore.Audio.Media.ARTIST)));
        music.setAlbum(orUnknown(getString(cursor, MediaStore.Audio.Media.ALBUM)));
        music.setAlbumId(getLong(cursor, MediaStore.Audio.Media.ALBUM_ID));
        // GenresUpdateService looks up the genre of songs stored as "Unknown".
        music.setGenres(orUnknown(getString(cursor, MediaStore.Audio.Media.GENRE)));
        // The app keeps the file path in displayName, and the length in trackNumber and duration.
        music.setDisplayName(path);
        music.setSize(size);
        music.setDuration(duration);
        music.setTrackNumber((int) duration);
        // MediaStore gives disc * 1000 + track; the track orders an album's songs.
        music.setSortIndex((int) (getLong(cursor, MediaStore.Audio.Media.TRACK) % 1000));
        music.setYear((int) getLong(cursor, MediaStore.Audio.Media.YEAR));
        long added = getLong(cursor, MediaStore.Audio.Media.DATE_ADDED);
        music.setDateAdded(added > 0 ? added : System.currentTimeMillis() / 1000);
        music.setDateModified(getLong(cursor, MediaStore.Audio.Media.DATE_MODIFIED));
        music.setMediaType(1);
        return music;
    }

    private static String orUnknown(String value) {
        return TextUtils.isEmpty(value) || "<unknown>".equals(value) ? UNKNOWN : value;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    /**
     * While a scan runs, an empty list is not final: the set screens keep their progress shown
     * instead of the empty view.
     */
    public static boolean isEmptyForSet(int setId, int size) {
        return size == 0 && scanning;
    }

    /** As isEmptyForSet, for the song list of a set. */
    public static boolean isSameMusics(MusicSet set, int size) {
        return isEmptyForSet(set.getId(), size);
    }

    // ---------------------------------------------------------------- songs

    /**
     * The songs of the sets, in order; with distinct each song comes once even when it is in
     * several of the sets.
     */
    public static List<Music> collectMusics(List<MusicSet> sets, boolean distinct) {
        List<Music> list = new ArrayList<>();
        Set<Integer> seen = new LinkedHashSet<>();
        for (MusicSet set : sets) {
            for (Music music : MusicDataManager.getInstance().getMusicList(set)) {
                if (!distinct || seen.add(music.getMusicId())) {
                    list.add(music);
                }
            }
        }
        return list;
    }

    /**
     * The same song: same id, and the same queue copy when both carry a temp id.
     */
    public static boolean isSameMusic(Music a, Music b) {
        if (a == null || b == null) {
            return false;
        }
        if (a.getMusicId() != b.getMusicId()) {
            return false;
        }
        return a.getTempId() == 0 || b.getTempId() == 0 || a.getTempId() == b.getTempId();
    }

    /** Index of the song in the list (see isSameMusic), or -1. */
    public static int indexOf(List<?> list, Music music) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            if (item instanceof Music && isSameMusic((Music) item, music)) {
                return i;
            }
        }
        return -1;
    }

    /** Lyrics can be searched, edited or attached only for a real song whose file is there. */
    public static boolean isUnsupported(Music music) {
        return music == null || !music.isValid() || TextUtils.isEmpty(music.getDisplayName())
                || !new File(music.getDisplayName()).exists();
    }

    // ---------------------------------------------------------------- text

    /** "m:ss", or "h:mm:ss" from an hour on, for a time in ms. */
    public static String formatTime(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A file size as the system writes it (e.g. "3.2 MB"). */
    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    /** A MediaStore date (seconds) as yyyy-MM-dd. */
    public static String formatDate(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /** The text with each occurrence of the keyword (any case) in the colour, bold. */
    public static CharSequence highlightText(String text, String keyword, int color) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        String lower = text.toLowerCase(Locale.getDefault());
        String key = keyword.toLowerCase(Locale.getDefault());
        int start = lower.indexOf(key);
        while (start >= 0) {
            int end = start + key.length();
            span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lower.indexOf(key, end);
        }
        return span;
    }

    // ---------------------------------------------------------------- seek

    /** How far (ms) the forward button seeks: the "time_forward_backward" setting, 15 s by default. */
    public static int getForwardStep() {
        return MusicPreferences.getInstance().getInt("time_forward_backward", 15) * 1000;
    }

    public static int getBackwardStep() {
        return -getForwardStep();
    }

    public static int getForwardIcon() {
        return R.drawable.vector_control_forward;
    }

    public static int getBackwardIcon() {
        return R.drawable.vector_control_backward;
    }

    // ---------------------------------------------------------------- images

    /** Opens the system picker for an image; the result comes to onActivityResult with the code. */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies an image into Pictures and adds it to the gallery; returns the new path, or null
     * when the copy failed.
     */
    public static String saveImageToGallery(Context context, File file, boolean isGif) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File dest = new File(dir, "IMG_" + System.currentTimeMillis() + (isGif ? ".gif" : ".jpg"));
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, dest.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, isGif ? "image/gif" : "image/jpeg");
        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            // The copy is there even when the gallery is not told.
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
        return dest.getAbsolutePath();
    }
}
