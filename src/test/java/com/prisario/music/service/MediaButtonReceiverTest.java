/*
 * Checks that the playback notification's action buttons and the headset and media keys, sent to
 * MediaButtonReceiver, change the song and play or pause it. setUp queues three 60 s songs with
 * ShadowMediaPlayer and starts the first one. It then creates MusicPlayService and clears the
 * start requests already recorded, so the later checks see only requests caused by the buttons.
 * Key presses arrive as broadcasts; start requests from notification actions are handed to the
 * running service by deliver. tearDown resets the player and the shadow media table so that no
 * state carries over to the next test.
 */
package com.prisario.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The notification's buttons and the headset/media buttons control playback. */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonReceiverTest {
    private ServiceController<MusicPlayService> service;

    @Before
    public void setUp() {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        List<Music> songs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            String path = "/sdcard/Music/button" + i + ".mp3";
            // Each path gets a 60 s media entry, so that ShadowMediaPlayer can prepare and play
            // the song that carries this display name.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60_000, 0));
            Music music = new Music(400 + i);
            music.setTitle("Song " + i);
            music.setDisplayName(path);
            music.setDuration(60_000);
            songs.add(music);
        }
        AudioController.getInstance().playMusicList(songs, 0);
        idle(100);
        service = Robolectric.buildService(MusicPlayService.class).create();
        // Start requests made while the songs were set up are cleared here, so deliver later
        // handles only those that a button caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    @After
    public void tearDown() {
        // The service is destroyed, the controller released and the shadow media info reset, so
        // the next test starts with an empty player and an empty media table.
        service.destroy();
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by the given time and runs every task due by then,
        // delayed tasks included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The system sends the button's key to the manifest's media button receiver. */
    private static void press(int keyCode) {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is explicit, addressed to the MediaButtonReceiver component, and each of the
        // two copies carries one half of the key press: down, then up.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, MediaButtonReceiver.class));
        app.sendBroadcast(new Intent(intent).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        app.sendBroadcast(new Intent(intent).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
        idle(50);
    }

    /** The system hands each start request to the running service. */
    private void deliver() {
        Intent intent;
        // Hands each pending start request to the running service until none is left.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    @Test
    public void notificationButtonsPauseAndSkip() throws Exception {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Song 0", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Buttons: previous, play/pause, next, close.
        notification.actions[2].actionIntent.send();
        // Sending the action's PendingIntent only records a start request, so deliver must pass it
        // to the service before the song changes to index 1.
        deliver();
        idle(100);
        assertEquals(1, AudioController.getInstance().getPlayingIndex());
        notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Song 1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Action 1 is play/pause; the song was playing, so this pause must leave the controller
        // not playing after 600 ms of looper time.
        notification.actions[1].actionIntent.send();
        deliver();
        idle(600);
        assertFalse(AudioController.getInstance().isPlaying());
    }

    @Test
    public void headsetButtonPressesPauseAndSkip() {
        // One press toggles play/pause once the double-press wait is over.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        // Playback is running from setUp, so a single hook press followed by a 1 s wait pauses it,
        // and the play/pause key then resumes it.
        idle(1_000);
        assertFalse(AudioController.getInstance().isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        idle(1_000);
        assertTrue(AudioController.getInstance().isPlaying());
        // Two quick presses play the next song; the next-track key too.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        // The second hook press comes only 50 ms of looper time after the first, close enough to
        // count as a double press, which moves on to index 1.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        idle(1_000);
        assertEquals(1, AudioController.getInstance().getPlayingIndex());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        // MEDIA_NEXT takes effect within the 50 ms idle of press itself, with no double-press
        // wait.
        assertEquals(2, AudioController.getInstance().getPlayingIndex());
        assertTrue(AudioController.getInstance().isPlaying());
    }
}
