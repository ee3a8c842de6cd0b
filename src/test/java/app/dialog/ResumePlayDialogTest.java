/*
 * Plays one song whose path is registered with ShadowMediaPlayer. It then calls the audio-focus
 * listener from the controller's last focus request with a permanent loss and checks that playback
 * stops. Building MusicPlayActivity afterwards must show a dialog; its OK button must restart
 * playback and close the dialog. Both the controller singleton and ShadowMediaPlayer's static
 * media table are cleared after the test.
 */
package app.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.lb.library.AppManager;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;

import java.time.Duration;
import java.util.Collections;

import app.audio.AudioController;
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

/** Another app takes the audio away: the next music screen offers to resume, and OK plays on. */
@RunWith(RobolectricTestRunner.class)
public class ResumePlayDialogTest {

    @After
    public void tearDown() {
        AudioController.getInstance().release();
        // Media info added through ShadowMediaPlayer is static, so it is reset here, or the next
        // test would still see resume.mp3's entry.
        ShadowMediaPlayer.resetStaticState();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void focusLossThenResumeOnTheNextScreen() {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        String path = "/sdcard/Music/resume.mp3";
        // MediaInfo(60 000, 0) gives the path a 60 s duration and no preparation delay, so
        // preparing this data source succeeds at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Music music = new Music(700);
        music.setTitle("Song");
        music.setDisplayName(path);
        music.setDuration(60_000);
        AudioController controller = AudioController.getInstance();
        controller.playMusicList(Collections.singletonList(music), 0);
        idle(100);
        assertTrue(controller.isPlaying());

        // The system tells the player that another app took the audio focus for good.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Taking the listener from the controller's own last focus request delivers the loss to
        // exactly the listener the system would call.
        shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener()
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // 600 ms of simulated time gives any pause work posted by the focus change time to run
        // before isPlaying is checked.
        idle(600);
        assertFalse(controller.isPlaying());

        Robolectric.buildActivity(MusicPlayActivity.class).setup();
        idle(100);
        // getLatestDialog returns the dialog shown most recently, which is the one the new screen
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        idle(100);
        assertTrue(controller.isPlaying());
        assertFalse(dialog.isShowing());
    }
}
