/*
 * Drives the settings activity under Robolectric to check the playback rows. These are the shake
 * option with its level dialog and a simulated accelerometer event, the swipe option, and
 * simultaneous play with its tip dialog. Each row click is followed by reading MusicPreferences or
 * the singleton AudioController. Dialogs are located among the activity's fragments. Playback
 * state and registered shadow media are cleared after each test.
 */
package app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lb.library.AppManager;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.entity.Music;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.dialog.ShakeLevelDialog;
import app.dialog.SimultaneousTipDialog;
import app.dialog.builder.MusicPreferences;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/** The playback settings: shake to change song with its sensitivity, and playing along with other apps. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackPreferenceControllerTest {

    @After
    public void tearDown() {
        // Releases the shared controller and clears the registered shadow media so that the songs
        // of one test do not carry over.
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    private static void idle(long ms) {
        // Advances the main looper clock by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the first attached fragment of the given type. When none is found it throws an
     * AssertionError naming the type, so a dialog that never opened fails with a readable message.
     */
    private static <T> T dialog(ActivitySetting activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void shakeRowTurnsOnShakingToTheNextSongAtTheChosenLevel() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        List<Music> songs = new ArrayList<>();
        // Two songs are registered so that a shake has a next song to move to; index 1 is the
        // second song.
        for (int i = 0; i < 2; i++) {
            String path = "/sdcard/Music/shake" + i + ".mp3";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60_000, 0));
            Music music = new Music(200 + i);
            music.setTitle("Shake " + i);
            music.setDisplayName(path);
            music.setDuration(60_000);
            songs.add(music);
        }
        AudioController.getInstance().playMusicList(songs, 0);
        idle(2000);
        ActivitySetting activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added to the shadow sensor manager before the shake row is clicked,
        // so one exists when shaking is turned on.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        View levelRow = activity.findViewById(R.id.preference_shake_level);

        // Turning shaking on also reveals the level row that is clicked next.
        activity.findViewById(R.id.preference_shake_change_music).performClick();
        assertEquals(View.VISIBLE, levelRow.getVisibility());
        // Sensitivity up one step from the middle (7 of 15), kept as a fraction.
        levelRow.performClick();
        idle(10);
        View levelDialog = dialog(activity, ShakeLevelDialog.class).getDialog().getWindow().getDecorView();
        // One tap on plus raises the level from 7 to 8, and OK stores it as 8/15, about 0.533.
        levelDialog.findViewById(R.id.shake_level_plus).performClick();
        levelDialog.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(8 / 15f, MusicPreferences.getInstance().getShakeLevel(), 0.001f);

        // A shake of 2 g (above the 1.86 g the level asks for) goes to the next song.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, 2 * SensorManager.GRAVITY_EARTH}).setTimestamp(1).build());
        // The event acts on z alone, 2 × 9.81 ≈ 19.6 m/s²; 100 ms of looper time lets any
        // resulting main-thread work run before the index is read.
        idle(100);
        assertEquals(1, AudioController.getInstance().getPlayingIndex());
    }

    @Test
    public void swipeRowShowsAndTurnsOffTheSettingThePlayersRead() {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        ActivitySetting activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        View swipe = activity.findViewById(R.id.preference_swipe_change_songs);
        // Swiping is on until turned off, as the song pagers read it.
        assertTrue(swipe.isSelected());
        swipe.performClick();
        // The default of true in getBoolean matches the row's starting state, so reading false
        // proves a value was actually written.
        assertFalse(MusicPreferences.getInstance().getBoolean("swipe_change_songs", true));
    }

    @Test
    public void simultaneousPlayOnIsKeptAndExplained() {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        ActivitySetting activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        activity.findViewById(R.id.preference_simultaneous_play).performClick();
        idle(10);
        // With a default of false, true can only come from the click; the dialog lookup then
        // throws unless the tip dialog was shown.
        assertTrue(MusicPreferences.getInstance().getBoolean("simultaneous_play", false));
        dialog(activity, SimultaneousTipDialog.class);
    }
}
