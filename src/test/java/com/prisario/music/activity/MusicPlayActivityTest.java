/*
 * Tests the player screen and the play queue screen against three in-memory songs with no media
 * files; each song's path is only registered with ShadowMediaPlayer as 60 000 ms long. setUp hands
 * the list to the shared AudioController at index 0 before any activity is built, so each screen
 * opens on Song 0 of 3 and reads its state from the controller. tearDown releases that controller
 * and clears ShadowMediaPlayer's static table so the next test starts empty.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.desklyric.DeskLyricManager;
import app.music.ui.QueueFragment;
import free.mediaplayer.mp3.audio.music.R;

/** The player screen shows and drives the current song; the queue screen removes and reorders. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayActivityTest {
    /**
     * Filled in setUp and handed to the controller in order Song 0, 1, 2.
     */
    private final List<Music> songs = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        for (int i = 0; i < 3; i++) {
            String path = "/sdcard/Music/song" + i + ".mp3";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60_000, 0));
            // Ids 100, 101 and 102 keep the songs distinct; titles and artists carry the index so
            // screens can be checked by text.
            Music music = new Music(100 + i);
            music.setTitle("Song " + i);
            music.setArtist("Artist " + i);
            music.setDisplayName(path);
            music.setDuration(60_000);
            songs.add(music);
        }
        // Playback starts at index 0; with no preparation delay, the 100 ms idle lets the shadow
        // player start, so isPlaying is true when the tests begin.
        AudioController.getInstance().playMusicList(songs, 0);
        idle(100);
    }

    @After
    public void tearDown() {
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tap(View view) {
        // Sends a down and an up at the view's origin 50 ms apart, so the view gets a touch
        // sequence through dispatchTouchEvent instead of a direct performClick.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void playerShowsTheSongAndItsControlsDriveThePlayer() {
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        idle(100);
        AudioController controller = AudioController.getInstance();
        assertTrue(controller.isPlaying());
        assertEquals("Song 0", ((TextView) activity.findViewById(R.id.music_play_title)).getText().toString());
        // The counter is position plus one over queue size: index 0 of 3 shows 1/3.
        assertEquals("1/3", ((TextView) activity.findViewById(R.id.control_count)).getText().toString());

        View playPause = activity.findViewById(R.id.control_play_pause);
        // The play/pause button is selected while playing; a click pauses and clears the
        // selection.
        assertTrue(playPause.isSelected());
        playPause.performClick();
        // 600 ms lets the click reach the controller and the button update.
        idle(600);
        assertFalse(controller.isPlaying());
        assertFalse(playPause.isSelected());

        tap(activity.findViewById(R.id.control_next));
        idle(100);
        assertEquals(1, controller.getPlayingIndex());
        assertEquals("Song 1", ((TextView) activity.findViewById(R.id.music_play_title)).getText().toString());
        // Index 1 of 3 shows 2/3.
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.control_count)).getText().toString());
    }

    @Test
    public void queueScreenRemovesAndReordersSongs() {
        ActivityPlayQueue activity = Robolectric.buildActivity(ActivityPlayQueue.class).setup().get();
        idle(100);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The list is measured and laid out at 480x800 by hand so its view holders exist;
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getItemCount());

        // Swipe menu's delete on the last song.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnDelete).performClick();
        // Deleting position 2 removes Song 2 from the controller's queue as well as from the
        // adapter, leaving 2 in each.
        idle(100);
        List<Music> queue = AudioController.getInstance().getMusicList(true);
        assertEquals(2, queue.size());
        assertEquals(2, list.getAdapter().getItemCount());

        // A drag from row 0 to row 1 moves the song in the player's queue.
        ((app.drag.DragAdapter) list.getAdapter()).onItemMove(0, 1);
        // onItemMove(0, 1) is called on the adapter directly; with Song 0 and Song 1 left, it
        // swaps them, so the re-read queue starts with Song 1.
        queue = AudioController.getInstance().getMusicList(true);
        assertEquals("Song 1", queue.get(0).getTitle());
        assertEquals("Song 0", queue.get(1).getTitle());
    }

    @Test
    public void lyricSettingsDesktopBoxShowsTheFloatingLyric() throws Exception {
        // Makes the check for drawing over other apps succeed, so the floating lyric window can be
        // shown.
        ShadowSettings.setCanDrawOverlays(true);
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        idle(100);
        // The one-line lyric opens the lyric page, whose settings button opens the lyric settings.
        activity.findViewById(R.id.music_play_pager_item_lrc).performClick();
        activity.findViewById(R.id.music_play_lrc_setting).performClick();
        idle(100);
        // The newest dialog is the lyric settings; selecting its desktop box shows the floating
        // lyric and marks the box selected.
        ShadowDialog.getLatestDialog().findViewById(R.id.lyric_desk_select).performClick();
        idle(100);
        assertTrue(DeskLyricManager.getInstance().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.lyric_desk_select).isSelected());
        // The manager is a singleton and would keep the lyric showing after the test;
        // setVisible(false) turns isShowing off.
        DeskLyricManager.getInstance().setVisible(false);
        assertFalse(DeskLyricManager.getInstance().isShowing());
    }
}
