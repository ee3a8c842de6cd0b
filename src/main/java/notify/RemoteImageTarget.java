package notify;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.VideoPlayService;

import d3.h_2;

import app.sleep.PlayerManager;

import java.lang.ref.WeakReference;

import util.DebugConfig;

public class RemoteImageTarget extends h_2<Bitmap> {
    /**
     * Weak, so this pending target does not keep the service reachable. Once the service is
     * collected, results are dropped.
     */
    private WeakReference<VideoPlayService> serviceRef;
    private MediaItem mediaItem;

    public RemoteImageTarget(VideoPlayService service, MediaItem mediaItem) {
        super(media.ArtworkSize.WIDTH, media.ArtworkSize.HEIGHT);
        this.serviceRef = new WeakReference<>(service);
        this.mediaItem = mediaItem;
    }

    @Override
    public void b(Bitmap resource, e3.b_2<? super Bitmap> transition) {
        if (DebugConfig.LOG_ENABLED) {
            Log.i("RemoteImageTarget", "onResourceReady:" + mediaItem.getTitle());
        }
        VideoPlayService service = serviceRef.get();
        // Needs the service alive and running, and the item still the current one.
        if (service != null && VideoPlayService.isRunning() && mediaItem.equals(PlayerManager.getInstance().getCurrentItem())) {
            service.updateArtwork(mediaItem, resource);
        }
    }

    @Override
    public void f(Drawable errorDrawable) {
        super.f(errorDrawable);
        if (DebugConfig.LOG_ENABLED) {
            Log.i("RemoteImageTarget", "onLoadFailed:" + mediaItem.getTitle());
        }
        // A failure passes a null bitmap on, through the same checks.
        b(null, null);
    }
}
