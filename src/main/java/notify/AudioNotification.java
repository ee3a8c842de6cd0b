/*
 * Keeps one notification, under a fixed id, for the video being played as audio. show starts the
 * service in the foreground and, when the current video has changed, begins loading its frame.
 * post delivers a loaded frame, and it is cached only if it belongs to the video show last loaded.
 * update rebuilds the notification from the player's state and that cache, so show has to run for
 * a video before its frame can stick.
 */
package notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.reflect.VideoNotifyMusicBinder;
import com.prisario.mediaplayer.service.VideoPlayService;
import com.prisario.video.service.MPlayerReceiver;

import app.sleep.PlayerManager;
import free.mediaplayer.mp3.audio.music.R;

/**
 * The notification of a video played as audio: its title and frame, play/pause, next and close;
 * a tap opens the app. The buttons are broadcasts to MPlayerReceiver.
 */
public class AudioNotification {
    /**
     * The same id is used for startForeground, notify and cancel, so each call replaces or removes
     * this one notification.
     */
    private static final int NOTIFICATION_ID = 0x5601;
    private static final String CHANNEL_ID = "video_audio";
    private static AudioNotification instance;
    private final Context context;
    /** The frame of artworkItem, once loaded. */
    private MediaItem artworkItem;
    /**
     * Null until the frame of artworkItem arrives through post, and reset on a video change. While
     * it is null the notification has no large icon.
     */
    private Bitmap artwork;

    private AudioNotification(Context context) {
        // Only the application context is kept, so the singleton never holds on to the service or
        // screen that first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so that two threads on first use still create only one instance.
     */
    public static synchronized AudioNotification get(Context context) {
        if (instance == null) {
            instance = new AudioNotification(context);
        }
        return instance;
    }

    /** Shows the current video's notification with service in the foreground; a new video's frame loads. */
    public void show(Service service) {
        MediaItem item = PlayerManager.getInstance().getCurrentItem();
        if (item == null) {
            return;
        }
        // Posting happens before any frame is loaded. A video seen before gets its cached frame
        // right away, and a new one starts without a picture.
        service.startForeground(NOTIFICATION_ID, build(current(item)));
        // Loading runs only when the video changes and the service is a VideoPlayService. Clearing
        // artwork here stops the old video's frame from showing on the new one.
        if (!item.equals(artworkItem) && service instanceof VideoPlayService) {
            artworkItem = item;
            artwork = null;
            VideoPlayService videoService = (VideoPlayService) service;
            Glide.with(context).asBitmap().load(item.getPath()).into(new NotificationImageTarget(videoService, item));
            Glide.with(context).asBitmap().load(item.getPath()).into(new RemoteImageTarget(videoService, item));
        }
    }

    /** Shows the player's current state again. */
    public void update(Context context) {
        MediaItem item = PlayerManager.getInstance().getCurrentItem();
        if (item != null) {
            manager().notify(NOTIFICATION_ID, build(current(item)));
        }
    }

    /** Shows binder's video, frame and state; the frame is kept for later updates of that video. */
    public void post(Context context, VideoNotifyMusicBinder binder) {
        // A frame for a video other than artworkItem is still shown once, but it is not cached.
        // The next update then falls back to whatever is cached for the current video.
        if (binder.getMediaItem().equals(artworkItem)) {
            artwork = binder.getBitmap();
        }
        manager().notify(NOTIFICATION_ID, build(binder));
    }

    public void cancel() {
        manager().cancel(NOTIFICATION_ID);
    }

    private VideoNotifyMusicBinder current(MediaItem item) {
        VideoNotifyMusicBinder binder = new VideoNotifyMusicBinder();
        binder.setMediaItem(item);
        // Suppose show(A) runs: artwork is null, so there is no icon. After post delivers A's
        // frame, current(A) returns that frame. Once the player moves on to B, the result is null
        // again.
        binder.setBitmap(item.equals(artworkItem) ? artwork : null);
        binder.setPlaying(PlayerManager.getInstance().isPlaying());
        return binder;
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification build(VideoNotifyMusicBinder binder) {
        NotificationManager manager = manager();
        // On API 26+ the channel is created on first build. Its low importance keeps updates
        // silent.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.video_play_as_audio), NotificationManager.IMPORTANCE_LOW));
        }
        // The play state decides both the icon and the label of the first button.
        boolean playing = binder.isPlaying();
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setContentTitle(binder.getMediaItem().getTitle())
                .setContentText(context.getString(R.string.video_play_as_audio))
                .setLargeIcon(binder.getBitmap())
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(action("mplayer_receiver_enter", 0))
                .addAction(playing ? R.drawable.notification_pause : R.drawable.notification_play,
                        context.getString(playing ? R.string.notification_pause : R.string.notification_play),
                        action("mplayer_receiver_play", 1))
                .addAction(R.drawable.notification_next, context.getString(R.string.notification_next),
                        action("mplayer_receiver_next", 2))
                .addAction(R.drawable.notification_close, context.getString(R.string.notification_close),
                        action("mplayer_receiver_close", 3))
                .build();
    }

    private PendingIntent action(String action, int requestCode) {
        Intent intent = new Intent(action).setClass(context, MPlayerReceiver.class);
        // Each button gets its own action and request code. FLAG_UPDATE_CURRENT refreshes an
        // existing PendingIntent, and FLAG_IMMUTABLE is added from API 23.
        return PendingIntent.getBroadcast(context, requestCode, intent, Build.VERSION.SDK_INT >= 23
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
