package loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lb.library.AppManager;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;

import settings.AppSettings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Reads the device's videos from MediaStore. */
public class MediaLoader {

    /**
     * The videos (type 1) of set (null or type -1: all; type -6: the folder at its path) whose
     * files exist; sorted as the video sort setting says when sorted is true, else in MediaStore's
     * order.
     */
    public static List<MediaItem> loadMediaItems(int type, MediaSet set, boolean sorted) {
        List<MediaItem> items = new ArrayList<>();
        if (type != 1) {
            return items;
        }
        Context context = AppManager.getInstance().getApplication();
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || !new File(path).exists()
                        || (set != null && set.getType() == -6 && !set.getPath().equals(new File(path).getParent()))) {
                    continue;
                }
                MediaItem item = new MediaItem();
                item.setId(cursor.getLong(0));
                item.setPath(path);
                item.setTitle(cursor.getString(2));
                item.setDuration(cursor.getInt(3));
                item.setSize(cursor.getLong(4));
                item.setDateAdded(cursor.getLong(5));
                items.add(item);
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
}
