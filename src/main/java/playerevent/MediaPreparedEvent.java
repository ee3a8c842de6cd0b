package playerevent;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * The video player started preparing an item (preparing true) or has it ready (false).
 */
public class MediaPreparedEvent {
    private final MediaItem mediaItem;
    private final boolean preparing;

    private MediaPreparedEvent(MediaItem mediaItem, boolean preparing) {
        this.mediaItem = mediaItem;
        this.preparing = preparing;
    }

    public static MediaPreparedEvent create(MediaItem mediaItem, boolean preparing) {
        return new MediaPreparedEvent(mediaItem, preparing);
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public boolean isPreparing() {
        return preparing;
    }
}
