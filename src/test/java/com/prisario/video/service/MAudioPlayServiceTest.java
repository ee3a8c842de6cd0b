/*
 * Checks the play-as-audio path end to end. The start that VideoPlayOpener.doVideoAsAudioClicked
 * makes is only recorded by the shadow application, so each test takes that intent, builds and
 * starts MAudioPlayService itself, and then pumps the main looper. After that the tests act only
 * through the notification's action PendingIntents and read state back from the PlayerManager
 * singleton and the latest notification; action 0 plays or pauses and action 2 stops the service.
 * Each test stops the service through action 2 at its end, so the shared player state does not
 * leak into the next test.
 */
package com.prisario.video.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lb.library.AppManager;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;

import java.time.Duration;
import java.util.Arrays;

import app.sleep.PlayerManager;
import settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** "Play as audio" starts the service; its notification's play button pauses and plays again. */
@RunWith(RobolectricTestRunner.class)
public class MAudioPlayServiceTest {

    @Test
    public void notificationPlayButtonPausesAndPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        MediaItem first = item(1, "/sdcard/Movies/Holiday Trip.mp4");
        MediaItem second = item(2, "/sdcard/Movies/Birthday.mp4");
        for (MediaItem item : Arrays.asList(first, second)) {
            // Each path gets a 60000 ms entry so the shadow player can open both videos.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayOpener.doVideoAsAudioClicked(activity, Arrays.asList(first, second), first);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MAudioPlayService.class.getName(), start.getComponent().getClassName());

        // flags 0 and startId 1, as for a first start of the service.
        Robolectric.buildService(MAudioPlayService.class, start).create().startCommand(0, 1);
        idle();
        assertTrue(MAudioPlayService.isRunning());
        assertTrue(PlayerManager.getInstance().isPlaying());
        // The clicked item is the one playing, not just the first of the list.
        assertEquals(first, PlayerManager.getInstance().getCurrentItem());

        Notification notification = latest(app);
        // The title comes from the item's title, which item cuts down to the bare file name.
        assertEquals("Holiday Trip", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pause", notification.actions[0].title.toString());
        // send fires the action; the idle lets the service handle it and post the notification
        // again, which is why latest is read anew afterwards.
        notification.actions[0].actionIntent.send();
        idle();
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertEquals("Play", latest(app).actions[0].title.toString());

        latest(app).actions[0].actionIntent.send();
        idle();
        assertTrue(PlayerManager.getInstance().isPlaying());

        latest(app).actions[2].actionIntent.send();
        idle();
        assertFalse(MAudioPlayService.isRunning());
        assertFalse(PlayerManager.getInstance().isPlaying());
    }

    /** Played as audio, a video whose file is gone is skipped: the next one plays. */
    @Test
    public void videoWhoseFileIsGoneIsSkipped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        // No media info is registered for this path, so the shadow player cannot open it and the
        // service has to move on to second.
        MediaItem gone = item(1, "/sdcard/Movies/Gone.mp4");
        MediaItem second = item(2, "/sdcard/Movies/Birthday.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayOpener.doVideoAsAudioClicked(activity, Arrays.asList(gone, second), gone);
        Robolectric.buildService(MAudioPlayService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals(second, PlayerManager.getInstance().getCurrentItem());

        latest(app).actions[2].actionIntent.send();
        idle();
        assertFalse(MAudioPlayService.isRunning());
    }

    /** Played as audio to its end (next video off), the notification's play button plays it again from the start. */
    @Test
    public void videoPlayedToItsEndPlaysAgainFromTheStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        AppSettings.getInstance().setAutoPlay(false);
        MediaItem first = item(1, "/sdcard/Movies/Holiday Trip.mp4");
        MediaItem second = item(2, "/sdcard/Movies/Birthday.mp4");
        for (MediaItem item : Arrays.asList(first, second)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayOpener.doVideoAsAudioClicked(activity, Arrays.asList(first, second), first);
        Robolectric.buildService(MAudioPlayService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();
        // 61 s of clock passes the 60000 ms end; with auto play off, reaching the end stops
        // playback instead of moving to second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(PlayerManager.getInstance().isPlaying());

        latest(app).actions[0].actionIntent.send();
        idle();
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals(first, PlayerManager.getInstance().getCurrentItem());
        // Under 5000 ms shows it started over instead of staying at the end, with room for the
        // time the idle loop lets pass.
        assertTrue(PlayerManager.getInstance().getCurrentPosition() < 5000);

        latest(app).actions[2].actionIntent.send();
        idle();
        // Auto play goes back on because AppSettings is a singleton the other tests share.
        AppSettings.getInstance().setAutoPlay(true);
    }

    private static MediaItem item(long id, String path) {
        MediaItem item = new MediaItem();
        item.setId(id);
        item.setPath(path);
        // For example "/sdcard/Movies/Holiday Trip.mp4" becomes "Holiday Trip": the text after the
        // last slash and before the last dot.
        item.setTitle(path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')));
        item.setDuration(60000);
        return item;
    }

    private static Notification latest(Application app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification in the list is taken; the tests rely on the service posting it
        // again with current buttons after each action.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static void idle() {
        // Twenty rounds of idling with a 5 ms sleep between them give work finished on other
        // threads time to post back to the main looper, for about 100 ms of real time in all.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
