package app.sleep;

import com.prisario.mediaplayer.entity.MediaItem;

/** Where a video's file is now (for a hidden video, its place in the hidden folder). */
public class MediaPathHelper {

    public static String pathOf(MediaItem item) {
        return item.getPath();
    }
}
