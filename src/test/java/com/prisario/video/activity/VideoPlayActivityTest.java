/*
 * Tests the full-screen player opened the way the list screens open it. open hands a two-item list
 * to VideoPlayOpener, reads the started intent from the host, and builds the player into the
 * shared controller field. video registers each path with ShadowMediaPlayer as a 1,200,000 ms (20
 * minute) item, so PlayerManager can prepare it without a real file. Tests advance the main
 * looper's clock to stand in for playing time, then check position, play state, stored settings
 * and the sleep timer. tearDown cancels the timer and destroys the open screen. It then releases
 * the player singleton and resets the shadow state and the resume mode, so no test leaks into the
 * next.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.lb.library.AppManager;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import app.sleep.PlayerManager;
import app.sleep.SleepTimer;
import free.mediaplayer.mp3.audio.music.R;
import media.MediaStoreStandIn;
import settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The full-screen player: opened from a video list it plays that video, going on where it was left;
 * the sleep timer set in its settings pauses it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by open and replaced when a test reopens or rebuilds the screen; tearDown destroys only
     * the last one.
     */
    private ActivityController<VideoPlayActivity> controller;

    @Before
    public void setUp() {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        SleepTimer.getInstance().cancel();
        if (controller != null) {
            // finish comes before the lifecycle is driven to destroy, so the screen is destroyed
            // while isFinishing is true.
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        PlayerManager.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
        // Reset to 0 because videoWithASavedPositionPlaysOnFromIt sets mode 1 in the shared
        // settings.
        AppSettings.getInstance().setResumePlayMode(0);
    }

    /**
     * The title is the last path segment, so "/sdcard/Movies/second.mp4" gets the title
     * "second.mp4".
     */
    static MediaItem video(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1_200_000, 0));
        MediaItem item = new MediaItem();
        item.setPath(path);
        item.setTitle(path.substring(path.lastIndexOf('/') + 1));
        item.setDuration(1_200_000);
        return item;
    }

    /** Opens b the way the video lists do and returns the player screen it starts. */
    private VideoPlayActivity open(MediaItem a, MediaItem b) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // b is passed as the clicked item, so b is the one expected to play; a is there only to
        // make a two-item queue.
        VideoPlayOpener.doVideoItemClicked(list, Arrays.asList(a, b), b);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        // Drained once so the posted start of playback runs before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void openingAVideoPlaysThatFileOnTheScreen() {
        MediaItem a = video("/sdcard/Movies/first.mp4");
        MediaItem b = video("/sdcard/Movies/second.mp4");
        VideoPlayActivity activity = open(a, b);

        assertEquals("/sdcard/Movies/second.mp4", PlayerManager.getInstance().getCurrentItem().getPath());
        assertTrue(PlayerManager.getInstance().isPlaying());
        // Besides playing the clicked item, the screen must use display type 1 and show the
        // texture view at an alpha of exactly 1.
        assertEquals(1, PlayerManager.getInstance().getVideoDisplay().getType());
        assertEquals(1f, activity.getTextureView().getAlpha(), 0f);
    }

    /** Paused at 1:00 and left with the back arrow, the video opened again asks, and goes on from 1:00. */
    @Test
    public void reopenedVideoGoesOnWhereItWasPaused() {
        MediaItem a = video("/sdcard/Movies/left.mp4");
        MediaItem b = video("/sdcard/Movies/paused.mp4");
        VideoPlayActivity activity = open(a, b);
        // One minute of looper time plays the video up to about 60000 ms, the position the later
        // checks expect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        activity.findViewById(R.id.video_overlay_play).performClick();
        activity.findViewById(R.id.video_overlay_play).performClick();
        assertFalse(PlayerManager.getInstance().isPlaying());
        activity.findViewById(R.id.video_overlay_back).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // Reopening the same item must show a dialog, whose positive button resumes from within
        // 1000 ms of 60000.
        open(a, b);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60_000, PlayerManager.getInstance().getCurrentPosition(), 1000);
    }

    /** Set to always resume, a video with a saved position, opened to play, plays on from there. */
    @Test
    public void videoWithASavedPositionPlaysOnFromIt() {
        // Mode 1 together with a saved 60000 ms position must start playback there, with no dialog
        // to answer.
        AppSettings.getInstance().setResumePlayMode(1);
        AppSettings.getInstance().setPlayPosition("/sdcard/Movies/saved.mp4", 60_000);
        open(video("/sdcard/Movies/other.mp4"), video("/sdcard/Movies/saved.mp4"));
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals(60_000, PlayerManager.getInstance().getCurrentPosition(), 1000);
    }

    /** Background play "Stop": Home stops the video at 1:00; back on the screen it plays on from there. */
    @Test
    public void videoStoppedByHomePlaysOnFromThereWhenBack() {
        open(video("/sdcard/Movies/a.mp4"), video("/sdcard/Movies/home.mp4"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Sends the broadcast the system uses for the Home key, with reason "homekey", before the
        // screen is stopped.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();
        assertFalse(PlayerManager.getInstance().isPlaying());

        // Bringing the same screen back must resume playback within 1000 ms of where Home stopped
        // it.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals(60_000, PlayerManager.getInstance().getCurrentPosition(), 1000);
    }

    /** The app killed in the background: the player screen comes back with its queue and plays on at 1:00. */
    @Test
    public void screenRestoredAfterTheAppWasKilledPlaysOn() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        File dir = tmp.newFolder("Movies");
        MediaItem a = video(VideoMenusTest.write(new File(dir, "a.mp4")).getPath());
        MediaItem b = video(VideoMenusTest.write(new File(dir, "b.mp4")).getPath());
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        open(a, b);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Bundle state = new Bundle();
        // Instance state is saved before destroy, as the system does before the process is killed;
        // the bundle is passed to the rebuilt screen.
        controller.pause().saveInstanceState(state).stop().destroy();
        Intent intent = controller.getIntent();
        // The process dies: the player is empty again, the settings stay.
        String queue = AppSettings.getInstance().getQueuePaths();
        PlayerManager.getInstance().release();
        // The emptied queue forces the rebuilt screen to restore both items from the settings and
        // the saved state.
        PlayerManager.getInstance().setQueue(Collections.<MediaItem>emptyList(), 0);
        AppSettings.getInstance().setQueuePaths(queue);

        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup(state);
        VideoPlayActivity activity = controller.get();
        // Waits up to 300 idle rounds until both items are back in the queue.
        for (int i = 0; i < 300 && PlayerManager.getInstance().getItemCount() < 2; i++) {
            VideoMenusTest.idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(R.id.video_overlay_play).performClick();
        activity.findViewById(R.id.video_overlay_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals(b.getPath(), PlayerManager.getInstance().getCurrentItem().getPath());
        assertEquals(60_000, PlayerManager.getInstance().getCurrentPosition(), 1000);
    }


    @Test
    public void sleepTimerPausesThePlayerWhenItRunsOut() {
        VideoPlayActivity activity = open(video("/sdcard/Movies/a.mp4"), video("/sdcard/Movies/b.mp4"));
        assertTrue(PlayerManager.getInstance().isPlaying());

        // The overlay's settings panel: sleep timer, 10 minutes.
        activity.findViewById(R.id.video_overlay_play).performClick();
        activity.findViewById(R.id.video_overlay_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.video_settings_sleep).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // After 5 minutes the timer must not have fired yet, so the video still plays and the play
        // state is 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals(0, activity.getPlayState());

        // Another 5 minutes and 1 second passes the 10-minute mark, so the player must be paused
        // and the play state must be 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertEquals(2, activity.getPlayState());
    }
}
