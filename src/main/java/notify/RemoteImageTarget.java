/*
 * Glide target that delivers artwork for one media item to the playback service's updateArtwork,
 * at the fixed artwork size. The service is held through a weak reference, so a pending load does
 * not keep it alive. The bitmap is delivered only while the service object still exists, the
 * service reports running, and the item is still the player's current one.
 */
package notify;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.VideoPlayService;

import com.bumptech.glide.request.target.SimpleTarget;

import app.sleep.PlayerManager;

import java.lang.ref.WeakReference;

import util.DebugConfig;

public class RemoteImageTarget extends SimpleTarget<Bitmap> {
    /**
     * Weak so that an unfinished image request does not hold the service in memory.
     */
    private WeakReference<VideoPlayService> serviceRef;
    private MediaItem mediaItem;

    public RemoteImageTarget(VideoPlayService service, MediaItem mediaItem) {
        super(media.ArtworkSize.WIDTH, media.ArtworkSize.HEIGHT);
        this.serviceRef = new WeakReference<>(service);
        this.mediaItem = mediaItem;
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
        if (DebugConfig.LOG_ENABLED) {
            Log.i("RemoteImageTarget", "onResourceReady:" + mediaItem.getTitle());
        }
        VideoPlayService service = serviceRef.get();
        if (service != null && VideoPlayService.isRunning() && mediaItem.equals(PlayerManager.getInstance().getCurrentItem())) {
            service.updateArtwork(mediaItem, resource);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (DebugConfig.LOG_ENABLED) {
            Log.i("RemoteImageTarget", "onLoadFailed:" + mediaItem.getTitle());
        }
        // The null bitmap passes through the same service and current-item checks as a loaded one.
        onResourceReady(null, null);
    }
}
