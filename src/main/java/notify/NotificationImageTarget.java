/*
 * Glide target that receives a loaded bitmap and pushes it into the playback service's
 * notification, at a square size tied to the screen width. On success or failure it checks the
 * shared PlayerManager state. Nothing happens when the video display reports mode 2, or when the
 * item this target was created for is no longer the current one, so a slow load cannot overwrite a
 * newer track's notification.
 */
package notify;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.reflect.VideoNotifyMusicBinder;
import com.prisario.mediaplayer.service.VideoPlayService;

import com.bumptech.glide.request.target.SimpleTarget;

import app.sleep.PlayerManager;

import util.DeviceUtil;
import util.DebugConfig;

/**
 * 获取通知栏图片
 */

public class NotificationImageTarget extends SimpleTarget<Bitmap> {
    private VideoPlayService service;
    private MediaItem mediaItem;

    public NotificationImageTarget(VideoPlayService service, MediaItem mediaItem) {
        // Both sides are two fifths of the screen width: a 1080-pixel-wide screen gives 2 * 1080 /
        // 5 = 432. Multiplying before dividing keeps integer division from cutting more.
        super(2 * DeviceUtil.getScreenWidth(service) / 5, 2 * DeviceUtil.getScreenWidth(service) / 5);
        this.service = service;
        this.mediaItem = mediaItem;
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
        if (DebugConfig.LOG_ENABLED) {
            Log.i("NotificationImageTarget", "onResourceReady");
        }
        if (PlayerManager.getInstance().getVideoDisplay().getMode() == 2) {
            return;
        }
        // MediaItem.equals decides whether the loaded image still belongs to the current item.
        if (mediaItem.equals(PlayerManager.getInstance().getCurrentItem())) {
            VideoNotifyMusicBinder videoNotifyMusicBinder = new VideoNotifyMusicBinder();
            videoNotifyMusicBinder.setMediaItem(mediaItem);
            videoNotifyMusicBinder.setBitmap(resource);
            // The playing state is read when the image arrives, not when the load was started.
            videoNotifyMusicBinder.setPlaying(PlayerManager.getInstance().isPlaying());
            service.updateNotification(videoNotifyMusicBinder);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // A failure reuses the success path with a null bitmap, so the notification is still
        // refreshed for the current item.
        onResourceReady(null, null);
    }
}
