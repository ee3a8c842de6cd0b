/*
 * Drives the settings activity under Robolectric and checks that the audio rows change the shared
 * AudioController settings, MusicPreferences and EqualizerManager. The class registers a shadow
 * equalizer that reports ten bands, so the ten-band row has a platform to switch to. Static
 * singletons are reset by reflection before and after each test, and the controller and the shadow
 * media player are cleared after each. Tests that need playback first register media info with
 * ShadowMediaPlayer and then start a list. They then advance the main looper so that preparation
 * and delayed UI work run.
 */
package app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lb.library.AppManager;
import com.prisario.music.activity.ActivityEqualizerTest;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.entity.Music;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.dialog.ReplayGainPreampDialog;
import app.dialog.builder.MusicPreferences;
import app.effect.EqualizerSupport;
import app.equalizer.EqualizerManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The audio rows of the settings screen: fade, gapless and cross-fade; replay gain; ten bands. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityEqualizerTest.EffectShadow.class, AudioSettingsTest.TenBandShadow.class})
public class AudioSettingsTest {

    /** A platform equalizer with ten bands, -15..+15 dB. */
    @Implements(Equalizer.class)
    public static class TenBandShadow extends ActivityEqualizerTest.EffectShadow {
        /**
         * Answers equalizer parameter queries with fixed values so the effect looks like a
         * ten-band device.
         */
        @Override
        protected byte[] defaultValue(int param, int size) {
            // A freshly allocated buffer is zero-filled, so any parameter other than the two below
            // reads as zeros of the requested size.
            ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
            if (param == Equalizer.PARAM_NUM_BANDS) {
                // The ten-band test relies on this count when it expects ten preset levels after
                // switching.
                b.putShort((short) 10);
            } else if (param == Equalizer.PARAM_LEVEL_RANGE) {
                // The level range is a pair of shorts in millibels, minimum then maximum: -1500
                // and 1500 are -15 dB and +15 dB.
                b.putShort((short) -1500).putShort((short) 1500);
            }
            return b.array();
        }
    }

    /** The equalizer manager and the probed band count are kept in statics: each test starts afresh. */
    @Before
    @After
    public void fresh() throws Exception {
        // Nulling the static drops the manager built by an earlier test, so a band mode chosen in
        // one test cannot leak into the next.
        setStatic(EqualizerManager.class, "instance", null);
        // The probed count is put back to -1 on both sides of each test, the same value it is
        // reset to everywhere in this class.
        setStatic(EqualizerSupport.class, "platformBands", -1);
    }

    @After
    public void tearDown() {
        // Releases the singleton controller and clears the media info registered with
        // ShadowMediaPlayer, because both are static and outlive a single test.
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    // Writes a private static field by reflection; the null target works only because the field is
    // static, and a wrong name throws NoSuchFieldException and fails the test.
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every task due by then, so
        // posted and delayed UI work completes inside the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ActivitySetting settings() {
        // The application must be attached to AppManager before the activity is created; setup()
        // then takes the activity through create, start, resume and visible.
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(ActivitySetting.class).setup().get();
    }

    @Test
    public void gaplessAndCrossFadeExcludeEachOtherAndTheFadeLengthIsKept() {
        ActivitySetting activity = settings();
        PreferenceItemView gapless = activity.findViewById(R.id.preference_gapless_playback);
        PreferenceItemView crossFade = activity.findViewById(R.id.preference_cross_fade);
        View fadeLayout = activity.findViewById(R.id.preference_fade_seek_layout);
        // With neither gapless nor cross-fade on, the fade slider starts hidden.
        assertEquals(View.GONE, fadeLayout.getVisibility());

        // Gapless is turned on first so the next click tests the exclusion: enabling cross-fade
        // must clear gapless both in the settings and in the row's selected state.
        gapless.performClick();
        assertTrue(AudioController.getInstance().getEqualizerSettings().isGapless());
        crossFade.performClick();
        assertTrue(AudioController.getInstance().getEqualizerSettings().isCrossFade());
        assertFalse(AudioController.getInstance().getEqualizerSettings().isGapless());
        assertFalse(gapless.isSelected());
        // The cross-fade length slider shows with cross-fade; dragged to its end: 12 s.
        assertEquals(View.VISIBLE, fadeLayout.getVisibility());
        SeekBar seek = activity.findViewById(R.id.preference_fade_seek_bar);
        // A fixed 800 by 80 box makes touch x positions map to known points on the track: x 400 is
        // the middle and x 800 the right end.
        seek.layout(0, 0, 800, 80);
        long t = SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 40, 0));
        // The up event at x 800 ends the drag at the end of the track, which the next assertion
        // reads as 12000 ms; both events share down time t.
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 800, 40, 0));
        assertEquals(12000, AudioController.getInstance().getEqualizerSettings().getFadeDuration());
        // The label joins the whole seconds with the seconds string, so 12000 ms shows as 12
        // followed by that suffix.
        assertEquals("12" + activity.getString(R.string.seconds),
                ((android.widget.TextView) activity.findViewById(R.id.preference_fade_seek_text)).getText().toString());

        // Clicking gapless now turns cross-fade off and hides the slider, so the exclusion holds
        // in both directions.
        gapless.performClick();
        assertFalse(crossFade.isSelected());
        assertFalse(AudioController.getInstance().getEqualizerSettings().isCrossFade());
        assertEquals(View.GONE, fadeLayout.getVisibility());
    }

    @Test
    public void replayGainModeAndPreampReachThePlayerVolume() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        String path = "/sdcard/Music/gain.mp3";
        // MediaInfo gives the shadow player a 60 000 ms duration and a preparation delay of 0 for
        // this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Music music = new Music(400);
        music.setTitle("Gain");
        // The display name is the same path the media info is registered under.
        music.setDisplayName(path);
        music.setDuration(60_000);
        List<Music> songs = new ArrayList<>();
        songs.add(music);
        ActivitySetting activity = settings();
        AudioController.getInstance().playMusicList(songs, 0);
        // Two seconds of looper time let the prepare and start of the song run before the settings
        // rows are used.
        idle(2000);

        // Mode: Track.
        activity.findViewById(R.id.preference_replay_gain_mode).performClick();
        // The mode dialog's list has no id to look it up by, so it is found by walking the latest
        // dialog's view tree.
        ListView modes = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position 1 is the second entry; it is saved as mode 1, and the row then shows the track
        // label.
        modes.performItemClick(null, 1, 1);
        assertEquals(1, MusicPreferences.getInstance().getInt("replay_gain_mode", 0));
        PreferenceItemView modeRow = activity.findViewById(R.id.preference_replay_gain_mode);
        assertTrue(texts(modeRow).contains(activity.getString(R.string.replay_gain_track)));

        // Preamp for songs without tags moved to -15 dB, for songs with tags to +8.1 dB, then OK.
        View view = openPreamp(activity);
        ((SeekBar) view.findViewById(R.id.without_tag_seek)).setProgress(0);
        assertEquals("-15.0dB", ((android.widget.TextView) view.findViewById(R.id.without_tag_text)).getText().toString());
        ((SeekBar) view.findViewById(R.id.with_tag_seek)).setProgress(77);
        view.findViewById(R.id.dialog_button_ok).performClick();
        // The stored values are floats computed from progress, so they are compared within 0.01.
        assertEquals(-15f, MusicPreferences.getInstance().getFloat("preamp_without_tag", 0f), 0.01f);
        assertEquals(8.1f, MusicPreferences.getInstance().getFloat("preamp_with_tag", 0f), 0.01f);
        // Opened again, the dialog shows the saved values.
        assertEquals("+8.1dB", ((android.widget.TextView) openPreamp(activity).findViewById(R.id.with_tag_text)).getText().toString());
        // -15 dB is a factor of 10^(-15/20) on the player's volume.
        Field field = AudioController.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(AudioController.getInstance());
        // 10^(-0.75) is about 0.178, so the without-tag preamp reached setVolume while the +8.1 dB
        // with-tag value did not; only the left channel is checked.
        assertEquals(0.178f, shadowOf(player).getLeftVolume(), 0.01f);
    }

    @Test
    public void tenBandsRowSwitchesTheEqualizerToTenBands() {
        ActivitySetting activity = settings();
        PreferenceItemView tenBands = activity.findViewById(R.id.preference_use_ten_bands);
        assertEquals(View.VISIBLE, tenBands.getVisibility());
        assertFalse(tenBands.isSelected());

        tenBands.performClick();
        // After the click the band mode is 1, and the current preset holds one level per band, ten
        // in all.
        assertEquals(1, EqualizerManager.getInstance().getEqualizer().getConfig().getBandMode());
        assertEquals(10, EqualizerManager.getInstance().getEqualizer().getPreset().getLevels().length);
        assertTrue(tenBands.isSelected());
    }

    /** Taps the preamp row; the view of the dialog it opens. */
    private static View openPreamp(ActivitySetting activity) {
        // Idles 600 ms before the tap. The 10 ms afterwards let the dialog fragment be added
        // before the fragment list is searched.
        idle(600);
        activity.findViewById(R.id.preference_replay_gain_preamp).performClick();
        idle(10);
        ReplayGainPreampDialog dialog = null;
        // The loop keeps the last match in the fragment list; if there is none, dialog stays null
        // and getView throws, which fails the test.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReplayGainPreampDialog) {
                dialog = (ReplayGainPreampDialog) fragment;
            }
        }
        return dialog.getView();
    }

    // Collects the text of every TextView under view, depth-first in child order, so a row's
    // labels can be searched as one list; other leaves add nothing.
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    // Depth-first search that returns the first ListView in child order, or null when the tree
    // holds none.
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
