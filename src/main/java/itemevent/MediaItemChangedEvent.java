package itemevent;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * The video player moved to another item of its queue (next, previous, a pick from the list).
 */
public class MediaItemChangedEvent {
    private final MediaItem mediaItem;

    private MediaItemChangedEvent(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public static MediaItemChangedEvent create(MediaItem mediaItem) {
        return new MediaItemChangedEvent(mediaItem);
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
