package mediautil;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;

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
}
