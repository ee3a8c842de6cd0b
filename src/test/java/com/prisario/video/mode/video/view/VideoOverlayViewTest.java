/*
 * Drives the video player's control overlay with real clicks under Robolectric. setUp opens a
 * two-minute fake clip the way a list screen would, through VideoPlayOpener, then builds
 * VideoPlayActivity from the intent that call started and runs the main looper so playback begins.
 * Each test taps overlay buttons and then moves the paused main looper forward with idle, because
 * the shadow player's position and the overlay's timed changes follow that looper's clock.
 * tearDown takes apart the shared PlayerManager and ShadowMediaPlayer state, so each test starts
 * from a fresh clip.
 */
package com.prisario.video.mode.video.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lb.library.AppManager;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.view.VideoSeekBar;

import java.time.Duration;
import java.util.Arrays;

import app.sleep.PlayerManager;
import free.mediaplayer.mp3.audio.music.R;
import settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player's control overlay: play/pause, lock and the A-B repeat, tapped as a user would. */
@RunWith(RobolectricTestRunner.class)
public class VideoOverlayViewTest {
    /**
     * Kept so tearDown can take the player screen down through its lifecycle; activity and overlay
     * are what the tests read and tap.
     */
    private ActivityController<VideoPlayActivity> controller;
    private VideoPlayActivity activity;
    private VideoOverlayView overlay;

    @Before
    public void setUp() {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        String path = "/sdcard/Movies/clip.mp4";
        // Registers a 120000 ms clip for this path with the shadow player, so the player can open
        // it and seeks up to two minutes make sense.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(120000, 0));
        MediaItem item = new MediaItem();
        item.setPath(path);
        item.setTitle("clip.mp4");
        item.setDuration(120000);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayOpener.doVideoItemClicked(list, Arrays.asList(item), item);
        // The start from doVideoItemClicked is only recorded by the shadow, so the player is built
        // from that same intent and gets the extras a real list would send.
        Intent intent = shadowOf(list).getNextStartedActivity();
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        // With no clock advance this runs only the tasks already due, such as the ones that
        // prepare and start playback.
        idle(0);
        activity = controller.get();
        overlay = activity.findViewById(R.id.video_overlay_view);
    }

    @After
    public void tearDown() {
        // The A-B loop is cleared first so a test that stops midway does not leave a loop in the
        // PlayerManager singleton for the next test.
        PlayerManager.getInstance().clearABLoop();
        controller.get().finish();
        controller.pause().stop().destroy();
        PlayerManager.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * idleFor runs the tasks due within millis and moves the clock that far; 0 runs only what is
     * due now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idling after the click lets anything the click posted run before the asserts.
     */
    private void tap(int id) {
        overlay.findViewById(id).performClick();
        idle(0);
    }

    @Test
    public void playButtonFirstShowsControlsThenPausesAndResumes() {
        View play = overlay.findViewById(R.id.video_overlay_play);
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertFalse(overlay.isControlsVisible());

        tap(R.id.video_overlay_play);
        assertTrue(overlay.isControlsVisible());
        assertTrue(PlayerManager.getInstance().isPlaying());

        // 1.5 s of clock lets the playback position grow past 0, which the position check after
        // the pause depends on.
        idle(1500);
        tap(R.id.video_overlay_play);
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertFalse(play.isSelected());
        int position = PlayerManager.getInstance().getCurrentPosition();
        assertTrue(position > 0);
        // Pausing stores the current position under the file's path, so both must match exactly.
        assertEquals(position, AppSettings.getInstance().getPlayPosition("/sdcard/Movies/clip.mp4"));
        // Paused, the controls stay up.
        idle(5000);
        assertTrue(overlay.isControlsVisible());

        tap(R.id.video_overlay_play);
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertTrue(play.isSelected());
    }

    @Test
    public void lockHidesTheControlsUntilUnlocked() {
        View locked = overlay.findViewById(R.id.video_overlay_locked);
        // As the first test shows, this tap only brings up the controls; the lock tap comes after
        // it.
        tap(R.id.video_overlay_play);
        tap(R.id.video_overlay_unlocked);
        assertTrue(activity.getVideoController().isLocked());
        assertEquals(View.GONE, overlay.getTopView().getVisibility());
        assertEquals(View.GONE, overlay.getLeftView().getVisibility());
        assertEquals(View.GONE, overlay.getRightView().getVisibility());
        assertEquals(View.VISIBLE, locked.getVisibility());
        assertFalse(overlay.getSeekBar().isEnabled());

        tap(R.id.video_overlay_locked);
        // 150 ms of clock lets the delayed part of unlocking run before the views are checked.
        idle(150);
        assertFalse(activity.getVideoController().isLocked());
        assertEquals(View.VISIBLE, overlay.getTopView().getVisibility());
        assertEquals(View.GONE, locked.getVisibility());
    }

    @Test
    public void abRepeatLoopsAndKeepsSeeksInsideTheRange() {
        tap(R.id.video_overlay_play);
        tap(R.id.video_overlay_setting);
        activity.findViewById(R.id.video_settings_ab).performClick();
        idle(0);
        VideoABView abView = overlay.findViewById(R.id.video_ab_view);
        assertEquals(View.VISIBLE, abView.getVisibility());

        idle(2000);
        // Point A is set about 2 s in, and B 5 s after it.
        abView.findViewById(R.id.video_ab_a).performClick();
        int pointA = PlayerManager.getInstance().getPointA();
        idle(5000);
        abView.findViewById(R.id.video_ab_b).performClick();
        idle(0);
        int pointB = PlayerManager.getInstance().getPointB();
        assertTrue(PlayerManager.getInstance().isABLoop());
        // For example A near 2000 and B near 7000 ms: asking only for more than 4000 between them
        // leaves slack for timing.
        assertTrue(pointA > 0 && pointB > pointA + 4000);
        VideoSeekBar seekBar = overlay.getSeekBar();
        assertTrue(seekBar.isRangeMode());

        // Playing past B goes back to A.
        idle(3000);
        assertTrue(PlayerManager.getInstance().getCurrentPosition() < pointB);

        // A drag let go outside A..B lands on A.
        seekBar.setProgress(90000);
        // setProgress alone does not seek; calling the release callback is what makes the overlay
        // choose where to go, and 90000 lies well past B.
        overlay.onStopTrackingTouch(seekBar);
        idle(0);
        // A 50 ms tolerance absorbs the clock step of the idle.
        assertEquals(pointA, PlayerManager.getInstance().getCurrentPosition(), 50);

        abView.findViewById(R.id.video_ab_close).performClick();
        idle(0);
        assertFalse(PlayerManager.getInstance().isABLoop());
        assertFalse(seekBar.isRangeMode());
        assertEquals(View.GONE, abView.getVisibility());
    }
}
