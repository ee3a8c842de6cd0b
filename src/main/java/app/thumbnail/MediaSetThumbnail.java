package app.thumbnail;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.List;

import loader.MediaLoader;
import thumbnail.ThumbnailRequest;

/** A video set's picture: the first frame of the set's first video, in the video sort order. */
public class MediaSetThumbnail extends ThumbnailRequest {

    public MediaSetThumbnail(MediaSet set) {
        super(firstPath(set));
    }

    private static String firstPath(MediaSet set) {
        List<MediaItem> items = MediaLoader.loadMediaItems(1, set, true);
        return items.isEmpty() ? null : items.get(0).getPath();
    }
}
