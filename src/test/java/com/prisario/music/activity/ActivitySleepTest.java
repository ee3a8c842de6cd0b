/*
 * Sets a 10-minute sleep timer on ActivitySleep while a one-hour song plays, then moves the main
 * looper's simulated clock forward. It checks that playback continues at 9 minutes and stops once
 * the full 10 have passed. No file is scanned: a Music with id 7 points at a path for which
 * ShadowMediaPlayer holds one hour of media info, so the player can prepare it.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.prisario.music.entity.Music;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.dialog.builder.MusicPreferences;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The sleep timer screen: a 10-minute timer stops the music 10 minutes later, not before. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySleepTest {

    @After
    public void tearDown() {
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void timerStopsPlaybackAtTheEnd() {
        String path = "/sdcard/Music/long.mp3";
        // 60 * 60_000 ms is one hour, far longer than the timer, so the song cannot end on its own
        // and stop playback first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60 * 60_000, 0));
        Music music = new Music(7);
        music.setTitle("Long song");
        music.setDisplayName(path);
        music.setDuration(60 * 60_000);
        List<Music> list = new ArrayList<>();
        list.add(music);
        // The user has let the app read the music, so the screen does not stop playback to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AudioController controller = AudioController.getInstance();
        controller.playMusicList(list, 0);
        idle(100);
        assertTrue(controller.isPlaying());
        // Both timer preferences are set to fixed values before the screen reads them, so values
        // left by other code cannot change the outcome.
        MusicPreferences.getInstance().setAfterTimerOperation(0);
        MusicPreferences.getInstance().setTimerAfterPlay(false);

        ActivityController<ActivitySleep> screen = Robolectric.buildActivity(ActivitySleep.class).setup();
        ActivitySleep activity = screen.get();
        activity.findViewById(R.id.sleep_item_10).performClick();
        // Leaving the screen must not cancel the timer; the activity finishes while the countdown
        // keeps running.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // At 9 minutes playback must still be on; the next 62 s bring the total to 10 minutes 2 s,
        // past the timer's end with 2 s of margin.
        idle(9 * 60_000);
        assertTrue(controller.isPlaying());
        idle(60_000 + 2_000);
        assertFalse(controller.isPlaying());
    }
}
