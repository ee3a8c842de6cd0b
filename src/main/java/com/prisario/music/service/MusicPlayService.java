/*
 * A static running flag, set in onCreate and cleared in onDestroy, decides whether start, stop and
 * sendAction do anything. Notification buttons are PendingIntents back to this service, handled in
 * onStartCommand, which then rebuilds the notification. As a MusicStateListener the service also
 * rebuilds the notification and the media-session state on every song or play-state change. It is
 * in the foreground while playing, and leaves the foreground on pause while keeping its
 * notification.
 */
package com.prisario.music.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lb.library.ActivityTracker;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.audio.AudioController;
import app.base.MusicStateListener;
import app.dialog.builder.MusicPreferences;
import util.ActivityLauncher;
import free.mediaplayer.mp3.audio.music.R;

/**
 * Keeps music playing when no screen is open: a foreground service with the playback
 * notification (previous, play/pause, next, close), a media session for media buttons and the
 * lock screen, and the receivers for headset unplug (pause) and plug-in (play, when the setting
 * asks for it). AudioController starts it when playback starts and stops it when playback ends.
 */
public class MusicPlayService extends Service implements MusicStateListener {
    private static final String TAG = "MusicPlayService";
    private static final String CHANNEL_ID = "music_playback";
    /**
     * One id for startForeground and notify, so each rebuild replaces the previous notification.
     */
    private static final int NOTIFICATION_ID = 1203;

    /**
     * onStartCommand matches neither of these two, so they only rebuild the notification.
     */
    public static final String ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION";
    public static final String ACTION_NOTIFICATION_STYLE = "ACTION_NOTIFICATION_STYLE";
    /**
     * Sent by the notification's buttons and, for close, by swiping it away.
     */
    public static final String ACTION_PREVIOUS = "free.mediaplayer.mp3.audio.music.ACTION_PREVIOUS";
    public static final String ACTION_PLAY_PAUSE = "free.mediaplayer.mp3.audio.music.ACTION_PLAY_PAUSE";
    public static final String ACTION_NEXT = "free.mediaplayer.mp3.audio.music.ACTION_NEXT";
    public static final String ACTION_CLOSE = "free.mediaplayer.mp3.audio.music.ACTION_CLOSE";

    /**
     * Static so the helpers can check it without a service instance.
     */
    private static boolean running;

    private MediaSession session;
    /**
     * Tracks whether startForeground is in effect, so a pause calls stopForeground only once.
     */
    private boolean foreground;
    /** True once the first notification went up. */
    private boolean shown;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                // Headset unplugged (or Bluetooth audio lost): do not go on through the speaker.
                if (MusicPreferences.getInstance().isHeadsetOutStop()) {
                    AudioController.getInstance().pause();
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // The sticky broadcast at registration is the current state, not a plug-in.
                if (!isInitialStickyBroadcast() && intent.getIntExtra("state", 0) == 1
                        && MusicPreferences.getInstance().isHeadsetInPlay()) {
                    AudioController.getInstance().play();
                }
            }
        }
    };

    /** Screen off while music plays: with the lock-screen setting on, the lock-screen player opens. */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity top = ActivityTracker.getInstance().getTopActivity();
            // When the top screen already shows over the lock screen, no second lock screen is
            // opened.
            boolean shown = top instanceof BaseActivity && ((BaseActivity) top).isLockScreenEnabled();
            if (MusicPreferences.getInstance().isLockScreen() && AudioController.getInstance().isPlaying() && !shown) {
                // LockActivity.start, by name: the lock screen is built with the lyric screens.
                Intent lock = new Intent().setClassName(context, "com.prisario.music.activity.LockActivity");
                ActivityLauncher.start(context, lock.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            }
        }
    };

    public static boolean isRunning() {
        return running;
    }

    /** The file a song plays from (the library keeps the path as the song's display name). */
    public static String getPath(Music music) {
        String path = music == null ? null : music.getDisplayName();
        return path == null || path.isEmpty() ? null : path;
    }

    /** Starts the service (in the foreground) unless it runs already. */
    public static void start(Context context) {
        // A running service is not started again, so repeated calls are cheap.
        if (context == null || running) {
            return;
        }
        Intent intent = new Intent(context, MusicPlayService.class);
        try {
            // A service started this way must call startForeground soon; onCreate does it through
            // showNotification.
            ContextCompat.startForegroundService(context, intent);
        } catch (RuntimeException e) {
            // Not allowed from the background on newer systems; playback goes on without it.
            Log.w(TAG, "service not started", e);
        }
    }

    /** Stops the service and takes the notification away. */
    public static void stop(Context context) {
        if (context == null || !running) {
            return;
        }
        // stopService leads to onDestroy, which clears running and removes the notification.
        context.stopService(new Intent(context, MusicPlayService.class));
    }

    /** Delivers the action to the running service; nothing happens when it does not run. */
    public static void sendAction(Context context, String action) {
        // Unlike start, this never creates the service, because the running check returns first.
        if (context == null || !running) {
            return;
        }
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        try {
            // startService hands the intent to onStartCommand of the running instance.
            context.startService(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "action not delivered: " + action, e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static helpers see a live service from its creation on.
        running = true;
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // System broadcasts only, so no export flag is needed.
        registerReceiver(headsetReceiver, filter);
        // Screen-off is only watched while the service exists.
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        createSession();
        // From here on, song and play-state changes rebuild the notification.
        AudioController.getInstance().addListener(this);
        // shown is still false, so this call goes to startForeground even when paused, as a
        // foreground start requires.
        showNotification();
        // Placed widgets follow playback from now on.
        AudioController.getInstance().getWidgetController().updateWidgets();
        // Shake to skip listens while the player runs, when the setting is on.
        app.audio.ShakeDetector.getInstance().setEnabled(MusicPreferences.getInstance().isShakeChangeMusic());
        com.prisario.music.model.player.module.HeadsetPlugController.getInstance().refresh();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or unknown action only rebuilds the notification.
        String action = intent == null ? null : intent.getAction();
        AudioController controller = AudioController.getInstance();
        if (ACTION_PREVIOUS.equals(action)) {
            controller.playPrevious();
        } else if (ACTION_PLAY_PAUSE.equals(action)) {
            controller.playOrPause();
        } else if (ACTION_NEXT.equals(action)) {
            controller.playNext();
        } else if (ACTION_CLOSE.equals(action)) {
            controller.stopPlayback();
            // Returns without rebuilding, so closing does not post the notification again.
            return START_NOT_STICKY;
        }
        showNotification();
        // START_NOT_STICKY: the system does not recreate the service if it kills it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so the static helpers stop sending intents to a dying service.
        running = false;
        app.audio.ShakeDetector.getInstance().setEnabled(false);
        AudioController.getInstance().removeListener(this);
        // Both receivers were registered in onCreate and must be unregistered here.
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(screenReceiver);
        if (session != null) {
            session.setActive(false);
            session.release();
            session = null;
        }
        // true also removes the notification, including a paused one posted with notify.
        stopForeground(true);
        foreground = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients start the service; none bind to it.
        return null;
    }

    @Override
    public void onMusicChanged(Music music) {
        showNotification();
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        showNotification();
    }

    private void createSession() {
        try {
            session = new MediaSession(this, TAG);
            session.setCallback(new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                    // Routed through the same handler as the broadcast receiver, so multi-press
                    // counting is shared.
                    KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    return MediaButtonReceiver.handleKeyEvent(event);
                }

                @Override
                public void onPlay() {
                    AudioController.getInstance().play();
                }

                @Override
                public void onPause() {
                    AudioController.getInstance().pause();
                }

                @Override
                public void onSkipToNext() {
                    AudioController.getInstance().playNext();
                }

                @Override
                public void onSkipToPrevious() {
                    AudioController.getInstance().playPrevious();
                }

                @Override
                public void onSeekTo(long pos) {
                    // The session gives a long position; the controller takes int milliseconds.
                    AudioController.getInstance().seekTo((int) pos, false);
                }

                @Override
                public void onStop() {
                    AudioController.getInstance().stopPlayback();
                }
            });
            Intent buttonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            // Explicit component, so media-button broadcasts for this session reach
            // MediaButtonReceiver.
            buttonIntent.setComponent(new ComponentName(this, MediaButtonReceiver.class));
            session.setMediaButtonReceiver(PendingIntent.getBroadcast(this, 0, buttonIntent, pendingFlags()));
            session.setActive(true);
        } catch (RuntimeException e) {
            Log.w(TAG, "no media session", e);
            session = null;
        }
    }

    private static int pendingFlags() {
        // FLAG_IMMUTABLE exists from API 23 and is required from API 31; FLAG_UPDATE_CURRENT
        // refreshes an existing PendingIntent.
        return Build.VERSION.SDK_INT >= 23
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Close uses code 4 for both its button and the delete intent, so both resolve to the same
     * PendingIntent.
     */
    private PendingIntent actionIntent(String action, int requestCode) {
        Intent intent = new Intent(this, MusicPlayService.class);
        intent.setAction(action);
        return PendingIntent.getService(this, requestCode, intent, pendingFlags());
    }

    /** Builds the notification for the current song and state, and shows it. */
    private void showNotification() {
        AudioController controller = AudioController.getInstance();
        Music music = controller.getCurrentMusic();
        boolean playing = controller.isPlaying();
        // The session's playback state is kept in step with each notification rebuild.
        updateSession(playing, controller.getPlayPosition());
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only once on API 26 and later; low importance means no sound.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_playback), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
        // May be null, in which case the notification gets no tap action.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setContentTitle(music.getTitle())
                .setContentText(music.getArtist())
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setOngoing(playing)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(actionIntent(ACTION_CLOSE, 4))
                .addAction(R.drawable.notification_previous, getString(R.string.notification_previous),
                        actionIntent(ACTION_PREVIOUS, 1))
                .addAction(playing ? R.drawable.notification_pause : R.drawable.notification_play,
                        getString(playing ? R.string.notification_pause : R.string.notification_play),
                        actionIntent(ACTION_PLAY_PAUSE, 2))
                .addAction(R.drawable.notification_next, getString(R.string.notification_next),
                        actionIntent(ACTION_NEXT, 3))
                .addAction(R.drawable.notification_close, getString(R.string.notification_close),
                        actionIntent(ACTION_CLOSE, 4));
        if (MusicPreferences.getInstance().getBoolean("use_color_notification", false)) {
            // "Coloured notification" setting: the notification takes the skin's colour.
            builder.setColorized(true).setColor(skin.SkinManager.getInstance().getCurrentSkin().getThemeColor());
        }
        if (launch != null) {
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, pendingFlags()));
        }
        Notification notification = builder.build();
        // Example: created while paused, shown is false, so it goes to the foreground once; later
        // paused rebuilds take the else branch, and resuming calls startForeground again.
        if (playing || !shown) {
            // The first notification must come at once after a foreground start.
            startForeground(NOTIFICATION_ID, notification);
            foreground = true;
            shown = true;
        } else {
            if (foreground) {
                // Paused: the notification stays (swipe to close), the service leaves the foreground.
                stopForeground(false);
                foreground = false;
            }
            // Same id as startForeground, so this replaces the notification in place.
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    private void updateSession(boolean playing, int position) {
        if (session == null) {
            return;
        }
        // Everything the session callback handles is advertised, so controllers show those
        // controls.
        long actions = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                | PlaybackState.ACTION_SEEK_TO | PlaybackState.ACTION_STOP;
        // Position is as of this call, at normal speed 1.
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(actions)
                .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, position, 1f)
                .build());
    }
}
