/*
 * Drives the bottom menu of the music player screen under Robolectric, with the main looper
 * advanced by hand. setUp plays two 12-minute songs, opens the player activity and taps its menu
 * button, so every test starts with the menu dialog showing. The tests then check the volume row
 * against the system music stream and run sleep timers across minutes of simulated time. tearDown
 * releases the engine and clears the shadow media data so the next test starts fresh.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lb.library.AppManager;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player's menu: its volume row, and its sleep timer that waits for the song to end. */
@RunWith(RobolectricTestRunner.class)
public class BottomMusicDialogTest {
    private MusicPlayActivity activity;

    @Before
    public void setUp() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        // Granted before the activity is built, so the player screen starts without asking for
        // media access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        List<Music> songs = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            String path = "/sdcard/Music/menu" + i + ".mp3";
            // 12 minutes each.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(12 * 60_000, 0));
            Music music = new Music(600 + i);
            music.setTitle("Song " + i);
            music.setDisplayName(path);
            music.setDuration(12 * 60_000);
            songs.add(music);
        }
        // Playback starts before the activity opens, so the menu appears over a song that is
        // already playing.
        AudioController.getInstance().playMusicList(songs, 0);
        // Each idle runs the main-looper work posted by the step before it, such as prepare,
        // activity launch or dialog show.
        idle(100);
        activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        idle(100);
        activity.findViewById(R.id.music_play_menu).performClick();
        idle(100);
    }

    @After
    public void tearDown() {
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * Advances the simulated clock and runs everything due on the main looper; timers and song
     * ends only fire inside these calls.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly; returns null when
     * there is none.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void volumeRowSetsAndMutesTheMusicVolume() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Dialog menu = ShadowDialog.getLatestDialog();
        View bar = menu.findViewById(R.id.dialog_seek_bar);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Pressing and releasing at the bar's right edge, halfway down, picks the top of the
        // range, so the stream should be at its maximum and the label should read 100%.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth(), y, 0));
        // Same down time t with an event time 50 ms later, so the two events form one gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("100%", ((TextView) menu.findViewById(R.id.dialog_volume_text)).getText().toString());

        View mute = menu.findViewById(R.id.dialog_volume_icon);
        // Tapping the volume icon mutes the music stream rather than lowering its level.
        mute.performClick();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void sleepTimerStopsAfterTheCurrentSong() {
        // Operation 0 and after-play off reset the saved preferences, so the tapped option alone
        // is what turns waiting on.
        MusicPreferences.getInstance().setAfterTimerOperation(0);
        MusicPreferences.getInstance().setTimerAfterPlay(false);
        View row = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.sleep_timer));
        ((View) row.getParent()).performClick();
        idle(100);
        Dialog timer = ShadowDialog.getLatestDialog();
        // Fails here with a clear message if the second operation option is missing.
        assertNotNull(timer.findViewById(R.id.sleep_item_operation_2));
        timer.findViewById(R.id.sleep_item_operation_2).performClick();
        assertTrue(MusicPreferences.getInstance().isTimerAfterPlay());
        // Ten minutes, which is less than the 12-minute song.
        timer.findViewById(R.id.sleep_item_10).performClick();
        timer.findViewById(R.id.save).performClick();

        // At 10 minutes the song has 2 more to go: it plays on, then playback stops at its end.
        idle(10 * 60_000 + 2_000);
        AudioController controller = AudioController.getInstance();
        assertTrue(controller.isPlaying());
        assertEquals(0, controller.getPlayingIndex());
        // Another 2 minutes brings the total to about 12 min 2 s, past the song's end. Playback
        // stops on song 0 instead of moving on to song 1.
        idle(2 * 60_000);
        assertFalse(controller.isPlaying());
        assertEquals(0, controller.getPlayingIndex());
    }

    @Test
    public void sleepTimerPickedAgainAfterItRanOutWhileOpenStopsTheMusicAgain() {
        // With after-play off, the timer stops the music right when it runs out instead of waiting
        // for the song to end.
        MusicPreferences.getInstance().setAfterTimerOperation(0);
        MusicPreferences.getInstance().setTimerAfterPlay(false);
        AudioController controller = AudioController.getInstance();
        // A first 10-minute timer is started directly, before the timer dialog is opened.
        controller.startTimer(activity, 10, TimeUnit.MINUTES, null);
        View row = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.sleep_timer));
        ((View) row.getParent()).performClick();
        idle(100);
        // This dialog stays open while the first timer runs out, and the same instance is used
        // afterwards.
        Dialog timer = ShadowDialog.getLatestDialog();

        // The 10 minutes run out with the timer dialog open; the user plays on and sets 10 minutes again.
        idle(10 * 60_000 + 2_000);
        assertFalse(controller.isPlaying());
        // Playback is restarted by hand before the second timer is set.
        controller.play();
        idle(100);
        timer.findViewById(R.id.sleep_item_10).performClick();
        timer.findViewById(R.id.save).performClick();

        // Nine minutes into the new 10-minute timer, the music is still playing.
        idle(9 * 60_000);
        assertTrue(controller.isPlaying());
        // The remaining minute plus 2 s runs past the second timer, which has to stop the music
        // again.
        idle(60_000 + 2_000);
        assertFalse(controller.isPlaying());
    }
}
