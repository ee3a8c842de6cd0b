package thumbnail;

import com.bumptech.glide.request.RequestOptions;
import com.prisario.mediaplayer.entity.MediaItem;

/**
 * A video's thumbnail for ThumbnailLoader: the video, Glide options (size, crop, corners), the
 * picture shown while it loads and the one shown when it has no frame.
 */
public class ThumbnailRequest {
    final String path;
    RequestOptions options = new RequestOptions();
    int placeholder;
    int fallback;

    public ThumbnailRequest(MediaItem item) {
        path = item.getPath();
    }

    /** The picture of a file that is not a MediaItem (a set's first video); null shows the fallback. */
    protected ThumbnailRequest(String path) {
        this.path = path;
    }

    public ThumbnailRequest setOptions(RequestOptions options) {
        this.options = options;
        return this;
    }

    /** Shown while loading and, unless a fallback is set, when no frame can be read. */
    public ThumbnailRequest setPlaceholder(int res) {
        placeholder = res;
        return this;
    }

    /** Shown when no frame can be read. */
    public ThumbnailRequest setFallback(int res) {
        fallback = res;
        return this;
    }
}
