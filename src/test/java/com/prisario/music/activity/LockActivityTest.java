/*
 * setUp builds a queue of three songs whose paths are registered with ShadowMediaPlayer as
 * 60-second media. It starts the first song, turns on the lock-screen preference and then creates
 * MusicPlayService. screenOff sends the system screen-off broadcast, checks that the service
 * started LockActivity and builds that activity from the captured intent. The tests drive its
 * next, play/pause and queue controls, and its more menu, checking AudioController state and the
 * title view. tearDown destroys the service, releases the controller and resets the player shadow.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.dialog.builder.MusicPreferences;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Screen off while music plays with the lock-screen setting on: the lock-screen player opens and drives playback. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {
    /**
     * Kept so tearDown can destroy the service it created.
     */
    private ServiceController<MusicPlayService> service;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        // Grants the audio-reading permission.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        List<Music> songs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            String path = "/sdcard/Music/lock" + i + ".mp3";
            // The MediaInfo gives a 60 000 ms duration and no preparation delay, so each song
            // prepares at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60_000, 0));
            // Ids 300 to 302 with titles "Song 0" to "Song 2"; the path is both the shadow media
            // key and the song's display name.
            Music music = new Music(300 + i);
            music.setTitle("Song " + i);
            music.setDisplayName(path);
            music.setDuration(60_000);
            songs.add(music);
        }
        AudioController.getInstance().playMusicList(songs, 0);
        // Advances the looper so playback of song 0 has started before the service is created.
        idle(100);
        MusicPreferences.getInstance().setLockScreen(true);
        service = Robolectric.buildService(MusicPlayService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    private static void idle(long ms) {
        // idleFor moves the main looper's clock forward by ms and runs every task due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sends the system's screen-off broadcast and opens the screen the service starts. */
    private static LockActivity screenOff() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(10);
        Intent started = shadowOf(app).getNextStartedActivity();
        // The intent the service started must name LockActivity.
        assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());
        // Built from the captured intent, so whatever it carries reaches the screen.
        LockActivity activity = Robolectric.buildActivity(LockActivity.class, started).setup().get();
        idle(100);
        return activity;
    }

    @Test
    public void controlsAndQueueDialogDrivePlayback() {
        LockActivity activity = screenOff();
        TextView title = activity.findViewById(R.id.lock_play_title);
        assertEquals("Song 0", title.getText().toString());

        // Next moves the queue from index 0 to 1, and the title follows.
        activity.findViewById(R.id.control_next).performClick();
        idle(100);
        assertEquals(1, AudioController.getInstance().getPlayingIndex());
        assertEquals("Song 1", title.getText().toString());

        activity.findViewById(R.id.control_play_pause).performClick();
        idle(600);
        assertFalse(AudioController.getInstance().isPlaying());

        // The queue button lists the queue; a tap on a row plays that song.
        activity.findViewById(R.id.lock_play_queue).performClick();
        idle(100);
        RecyclerView queue = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recycler);
        // Measures and lays out the list at 480 by 800 px; a RecyclerView binds no view holders
        // until it is laid out, so the row lookup below would find nothing.
        queue.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        queue.layout(0, 0, 480, 800);
        assertEquals(3, queue.getAdapter().getItemCount());
        // Tapping row 2 plays "Song 2" and resumes playback after the pause above.
        queue.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(100);
        assertEquals(2, AudioController.getInstance().getPlayingIndex());
        assertTrue(AudioController.getInstance().isPlaying());
        assertEquals("Song 2", title.getText().toString());
    }

    @Test
    public void moreMenuTurnsTheLockScreenOff() {
        LockActivity activity = screenOff();
        activity.findViewById(R.id.lock_more).performClick();
        idle(10);
        // The more button's popup is a ListView with two entries; entry 0 leads to turning the
        // lock screen off.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, menu.getAdapter().getCount());
        menu.performItemClick(null, 0, 0);
        idle(10);
        // Confirms in the alert that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        idle(600);
        assertFalse(MusicPreferences.getInstance().isLockScreen());
        assertFalse(AudioController.getInstance().isPlaying());
        assertTrue(activity.isFinishing());

        // With the setting off, the next screen-off opens nothing.
        AudioController.getInstance().play();
        idle(100);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(10);
        // No activity started means the screen-off was ignored.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
