package mediautil;

import android.os.Environment;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;

import settings.AppSettings;

/** Small questions about videos and the sets they are played from. */
public class MediaItemUtil {
    private static final long RECENT_SECONDS = 3 * 24 * 3600;

    /** Added to the device within the last three days. */
    public static boolean isRecentlyAdded(MediaItem item) {
        return item.getDateAdded() > System.currentTimeMillis() / 1000 - RECENT_SECONDS;
    }

    /** The set to play item in: the given set, or the item's folder when there is none. */
    public static MediaSet resolveMediaSet(MediaSet set, MediaItem item) {
        if (set != null && set.getType() != -1) {
            return set;
        }
        return new MediaSet(-6, new File(item.getPath()).getParent());
    }

    /** Videos can be hidden while shared storage, which holds the hidden folder, is mounted. */
    public static boolean isHideEnabled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The title to show: MediaStore's, else the file name without its extension. */
    public static String getTitle(MediaItem item) {
        if (item.getTitle() != null && !item.getTitle().isEmpty()) {
            return item.getTitle();
        }
        String name = item.getPath() == null ? "" : new File(item.getPath()).getName();
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** The name shown in lists: the title, or the file name with its extension when the show-suffix setting is on. */
    public static String getDisplayName(MediaItem item) {
        if (AppSettings.getInstance().isShowSuffix() && item.getPath() != null) {
            return new File(item.getPath()).getName();
        }
        return getTitle(item);
    }
}
