/*
 * Robolectric tests for two notification rows of the settings screen while one song plays and the
 * play service runs. The first test disables notifications in the shadow manager and follows the
 * row's dialog to the system page. It then enables them and walks the activity through its
 * lifecycle to see the row go away. The second test taps the coloured-notification row and feeds
 * the service starts it caused into the running service. It then checks the player notification's
 * colorized extra. Tear-down destroys the service and resets the shared player state.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Notification settings while music plays: the "allow notifications" row and the coloured style. */
@RunWith(RobolectricTestRunner.class)
public class SettingsNotificationTest {
    private ServiceController<MusicPlayService> service;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        List<Music> songs = new ArrayList<>();
        String path = "/sdcard/Music/notify.mp3";
        // A 60-second media entry for the song's path so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Music music = new Music(500);
        music.setTitle("Song");
        music.setDisplayName(path);
        music.setDuration(60_000);
        songs.add(music);
        AudioController.getInstance().playMusicList(songs, 0);
        idle(100);
        // Started services recorded so far are cleared, so the loop in the colour test replays
        // only those caused by the row tap.
        service = Robolectric.buildService(MusicPlayService.class).create();
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        service.destroy();
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void allowRowOpensTheSystemPageAndGoesOnceAllowed() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off the row is shown; switching them on later must hide it.
        shadowOf(manager).setNotificationsEnabled(false);
        ActivityController<ActivitySetting> controller = Robolectric.buildActivity(ActivitySetting.class).setup();
        ActivitySetting settings = controller.get();
        View allow = settings.findViewById(R.id.preference_use_notification);
        assertEquals(View.VISIBLE, allow.getVisibility());
        allow.performClick();
        idle(10);
        // The row first opens a confirmation dialog; its positive button leads to the system page.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, page.getAction());

        // The user allows notifications there and comes back.
        shadowOf(manager).setNotificationsEnabled(true);
        // A full return from another screen, pause through resume, after which the row must no
        // longer be visible.
        controller.pause().stop().restart().start().resume();
        assertNotEquals(View.VISIBLE, allow.getVisibility());
    }

    @Test
    public void colouredNotificationRowRestylesThePlayerNotification() {
        // The notification starts uncoloured, as posted before any setting changed.
        assertFalse(notification().extras.getBoolean(Notification.EXTRA_COLORIZED));
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.preference_use_color_notification).performClick();
        // The system hands the settings' request to the running service.
        Intent intent;
        // Robolectric records startService calls without running them, so each one is passed to
        // the running service's onStartCommand until none remain.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
        assertTrue(notification().extras.getBoolean(Notification.EXTRA_COLORIZED));
    }

    /** The player's notification as the status bar shows it. */
    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 stands for the player's notification; the test expects it to be the first
        // posted.
        return shadowOf(manager).getAllNotifications().get(0);
    }
}
