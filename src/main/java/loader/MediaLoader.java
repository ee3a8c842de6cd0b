package loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lb.library.AppManager;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;

import app.media.HideHelper;

import settings.AppSettings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import bus.EventBus;
import event.EventMessage;
import java.util.List;

/** Reads the device's videos from MediaStore. */
public class MediaLoader {

    /**
     * The videos (type 1) of set (null or type -1: all; type -6: the folder at its path) whose
     * files exist; sorted as the video sort setting says when sorted is true, else in MediaStore's
     * order. Type -14 gives the hidden videos of the safe box.
     */
    public static List<MediaItem> loadMediaItems(int type, MediaSet set, boolean sorted) {
        List<MediaItem> items = new ArrayList<>();
        if (type != 1) {
            return items;
        }
        if (set != null && set.getType() == -14) {
            return HideHelper.queryHiddenVideos();
        }
        if (set != null && set.getType() == -9) {
            return loadQueue();
        }
        Context context = AppManager.getInstance().getApplication();
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || !new File(path).exists()
                        || (set != null && set.getType() == -6 && !set.getPath().equals(new File(path).getParent()))
                        || isRecycled(path) || cursor.getLong(4) < AppSettings.VIDEO_SIZE_LIMITS[AppSettings.getInstance().getVideoSizeLimit()]) {
                    continue;
                }
                items.add(toItem(cursor));
            }
        } catch (RuntimeException e) {
            // no permission or no provider: no videos
        }
        if (sorted) {
            final String style = AppSettings.getInstance().getVideoSortStyle();
            Collections.sort(items, new Comparator<MediaItem>() {
                @Override
                public int compare(MediaItem a, MediaItem b) {
                    if ("video_size".equals(style)) {
                        return Long.compare(a.getSize(), b.getSize());
                    } else if ("video_duration".equals(style)) {
                        return Integer.compare(a.getDuration(), b.getDuration());
                    } else if ("video_date".equals(style)) {
                        return Long.compare(b.getDateAdded(), a.getDateAdded());
                    }
                    return String.valueOf(a.getTitle()).compareToIgnoreCase(String.valueOf(b.getTitle()));
                }
            });
            if (AppSettings.getInstance().isVideoSortReverse()) {
                Collections.reverse(items);
            }
        }
        return items;
    }

    /** A row of the columns loadMediaItems reads as an item. */
    private static MediaItem toItem(Cursor cursor) {
        MediaItem item = new MediaItem();
        item.setId(cursor.getLong(0));
        item.setPath(cursor.getString(1));
        item.setTitle(cursor.getString(2));
        item.setDuration(cursor.getInt(3));
        item.setSize(cursor.getLong(4));
        item.setDateAdded(cursor.getLong(5));
        return item;
    }

    /** Second name of loadMediaItems. */
    public static List<MediaItem> loadMediaList(int type, MediaSet set, boolean sorted) {
        return loadMediaItems(type, set, sorted);
    }

    /** The player's last queue (set -9), in its order, without the videos that are gone. */
    private static List<MediaItem> loadQueue() {
        java.util.Map<String, MediaItem> byPath = new java.util.HashMap<>();
        for (MediaItem item : loadMediaItems(1, null, false)) {
            byPath.put(item.getPath(), item);
        }
        List<MediaItem> items = new ArrayList<>();
        for (String path : AppSettings.getInstance().getQueuePaths().split("\n")) {
            if (byPath.containsKey(path)) {
                items.add(byPath.get(path));
            }
        }
        return items;
    }

    /** All videos of the library, sorted as the setting says when sorted is true. */
    public static List<MediaItem> loadVideos(boolean sorted) {
        return loadMediaItems(1, null, sorted);
    }

    /** The videos (type 1) in the recycle bin: deleted from the library, their files still there. */
    public static List<MediaItem> getRecycledMedia(int type) {
        List<MediaItem> items = new ArrayList<>();
        Set<String> bin = recycleBin().getStringSet("paths", new HashSet<String>());
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED};
        try (Cursor cursor = AppManager.getInstance().getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
            while (type == 1 && cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (bin.contains(path) && new File(path).exists()) {
                    items.add(toItem(cursor));
                }
            }
        } catch (RuntimeException e) {
            // no permission or no provider: the bin shows nothing
        }
        return items;
    }

    /**
     * Writes the recycle bin state of items: one with status 1 is restored to the library, any
     * other goes into the bin. The video lists are told.
     */
    public static void deleteMediaItems(List<MediaItem> items) {
        Set<String> bin = new HashSet<>(recycleBin().getStringSet("paths", new HashSet<String>()));
        for (MediaItem item : items) {
            if (item.getStatus() == 1) {
                bin.remove(item.getPath());
            } else {
                bin.add(item.getPath());
            }
        }
        recycleBin().edit().putStringSet("paths", bin).apply();
        EventBus.getInstance().post(EventMessage.obtain(EventMessage.TYPE_MEDIA_CHANGED, -1));
    }

    /** Whether the video at path is in the recycle bin. */
    public static boolean isRecycled(String path) {
        return recycleBin().getStringSet("paths", new HashSet<String>()).contains(path);
    }

    private static SharedPreferences recycleBin() {
        return AppManager.getInstance().getApplication().getSharedPreferences("video_recycle_bin", Context.MODE_PRIVATE);
    }
}
