/*
 * Plays two songs registered with ShadowMediaPlayer under loop-all with shuffle off, then builds
 * MusicPlayActivity and clicks its controls. Results are read back from the controller's PlayMode,
 * the current song, MusicPreferences and the speed label. The loop button steps all → one → off
 * and the shuffle button toggles. The favourite button marks the current song and becomes
 * selected. A drag across the tempo dialog's bar sets the speed to 2.
 */
package app.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lb.library.AppManager;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.dialog.builder.MusicPreferences;
import app.playmode.PlayMode;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player's controls: loop and shuffle modes, favourite, and the speed dialog. */
@RunWith(RobolectricTestRunner.class)
public class PlayControlFragmentTest {

    @After
    public void tearDown() {
        AudioController.getInstance().release();
        // The media info added for mode0.mp3 and mode1.mp3 is static, so it is cleared after the
        // test.
        ShadowMediaPlayer.resetStaticState();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void modesFavouriteAndSpeed() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        List<Music> songs = new ArrayList<>();
        // Ids 500 and 501 with paths mode0 and mode1, each registered at 60 s so preparing either
        // one succeeds.
        for (int i = 0; i < 2; i++) {
            String path = "/sdcard/Music/mode" + i + ".mp3";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60_000, 0));
            Music music = new Music(500 + i);
            music.setTitle("Song " + i);
            music.setDisplayName(path);
            music.setDuration(60_000);
            songs.add(music);
        }
        AudioController controller = AudioController.getInstance();
        // Setting the mode before playing fixes the starting point, so the first loop click must
        // give LOOP_ONE.
        controller.setAudioMode(new PlayMode(PlayMode.LOOP_ALL, PlayMode.SHUFFLE_OFF));
        controller.playMusicList(songs, 0);
        idle(100);
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        idle(100);

        // Loop: all -> one -> off; shuffle on and off.
        activity.findViewById(R.id.control_mode_loop).performClick();
        assertEquals(PlayMode.LOOP_ONE, controller.getAudioMode().getLoopMode());
        activity.findViewById(R.id.control_mode_loop).performClick();
        assertEquals(PlayMode.LOOP_OFF, controller.getAudioMode().getLoopMode());
        activity.findViewById(R.id.control_mode_random).performClick();
        assertTrue(controller.getAudioMode().isShuffle());
        activity.findViewById(R.id.control_mode_random).performClick();
        assertFalse(controller.getAudioMode().isShuffle());

        View favourite = activity.findViewById(R.id.control_favourite);
        assertFalse(favourite.isSelected());
        favourite.performClick();
        // Gives the favourite change time to reach the song and the button before both are
        // checked.
        idle(100);
        assertTrue(controller.getCurrentMusic().isFavorite());
        assertTrue(favourite.isSelected());

        // The speed dialog: dragging the speed bar to its end plays at double speed.
        activity.findViewById(R.id.music_play_tempo).performClick();
        idle(100);
        View bar = ShadowDialog.getLatestDialog().findViewById(R.id.tempo_speed_bar);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The down is at x = 1 and the up, 50 ms later, is at the bar's full width on the same
        // middle y, which moves the bar to its end.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        idle(100);
        // The 0.001 delta allows for float rounding; the label shows the speed with two decimals
        // and an "x".
        assertEquals(2f, MusicPreferences.getInstance().getPlaySpeed(), 0.001f);
        assertEquals("2.00x", ((TextView) activity.findViewById(R.id.play_speed_text)).getText().toString());
    }
}
