/*
 * Checks that the equalizer screen drives the player's Equalizer and that its state outlives the
 * screen. Two shadows stand in for the native audio effect layer: parameters are kept per effect
 * in a map, and unset ones get defaults. Every constructed effect is recorded in the static
 * created list, and playerEqualizer picks the newest Equalizer from it. A reflective reset of the
 * manager singleton before and after each test, plus releasing the player and clearing media info,
 * keep tests apart. The main looper is advanced with idleFor so delayed UI work runs before
 * assertions.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;

import android.os.Parcel;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.audio.AudioController;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The equalizer screen: a band moved by hand and a chosen preset reach the player's Equalizer and are kept. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityEqualizerTest.EffectShadow.class, ActivityEqualizerTest.EqualizerShadow.class})
public class ActivityEqualizerTest {
    /** The effects made, latest last. */
    private static final List<AudioEffect> created = new ArrayList<>();

    /** Robolectric's own audio effect shadow does not match API 35's native_setup: this one keeps the parameters set. */
    @Implements(AudioEffect.class)
    public static class EffectShadow {
        /**
         * Each shadow instance has its own store. Keys are ByteBuffers because arrays compare by
         * identity, while ByteBuffer equality compares the remaining bytes.
         */
        private final Map<ByteBuffer, byte[]> params = new HashMap<>();
        @RealObject
        AudioEffect realObject;

        @Implementation
        protected int native_setup(Object ref, String type, String uuid, int priority, int session, int deviceType,
                                   String address, int[] id, Object[] desc, Parcel attribution, boolean probe) {
            // Every constructed effect is appended to created, which playerEqualizer scans.
            // Returning 0 reports success to the constructor.
            created.add(realObject);
            return 0;
        }

        @Implementation
        protected int native_setEnabled(boolean enabled) {
            return 0;
        }

        @Implementation
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            // Only the first psize and vsize bytes are copied. A later get with the same parameter
            // bytes then finds this entry.
            params.put(ByteBuffer.wrap(java.util.Arrays.copyOf(param, psize)), java.util.Arrays.copyOf(value, vsize));
            return 0;
        }

        @Implementation
        protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
            byte[] v = params.get(ByteBuffer.wrap(java.util.Arrays.copyOf(param, psize)));
            if (v == null) {
                // For an unset parameter, the first four bytes read as a native-order int give the
                // parameter id passed to defaultValue.
                v = defaultValue(ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0), vsize);
            }
            // At most vsize bytes are copied, and that count is returned as the size read. For
            // example, a 2-byte stored value asked for with vsize 4 fills 2 bytes and returns 2.
            System.arraycopy(v, 0, value, 0, Math.min(v.length, vsize));
            return Math.min(v.length, vsize);
        }

        @Implementation
        protected void native_release() {
            // Released effects leave created, so playerEqualizer only finds live ones.
            created.remove(realObject);
        }

        /**
         * Every reply is exactly size bytes long. For example, param 0 with size 4 gives the int 1
         * in native order, and param 0 with size 2 gives two zero bytes.
         */
        protected byte[] defaultValue(int param, int size) {
            // Strength supported (bass boost, virtualizer); zero for anything else.
            return param == 0 && size == 4 ? ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(1).array() : new byte[size];
        }
    }

    /** A five-band equalizer, -15..+15 dB, without presets of its own. */
    @Implements(Equalizer.class)
    public static class EqualizerShadow extends EffectShadow {
        @Override
        protected byte[] defaultValue(int param, int size) {
            // The buffer starts zero-filled, so any parameter other than the two below reads as
            // zero. For the level range, the two shorts -1500 and 1500 are millibels, that is -15
            // and +15 dB.
            ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
            if (param == Equalizer.PARAM_NUM_BANDS) {
                b.putShort((short) 5);
            } else if (param == Equalizer.PARAM_LEVEL_RANGE) {
                b.putShort((short) -1500).putShort((short) 1500);
            }
            return b.array();
        }
    }

    /** A manager kept from another test holds that test's effects and player: each starts afresh. */
    @Before
    @After
    public void freshManager() throws Exception {
        // Setting a static field ignores the target object, so null is passed for it. The next
        // getInstance then has to build a new manager.
        Field instance = EqualizerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // Releases the shared player and clears ShadowMediaPlayer's registered media, so one
        // test's path and playback do not carry into the next.
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    private static void idle(long ms) {
        // idleFor moves the paused looper's clock forward by ms and runs tasks due up to then,
        // including delayed ones that idle() alone would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Keeps overwriting found, so the last Equalizer in created, the newest live one, is returned.
    // The test fails if there is none.
    private static Equalizer playerEqualizer() {
        Equalizer found = null;
        for (Object effect : created) {
            if (effect instanceof Equalizer) {
                found = (Equalizer) effect;
            }
        }
        assertNotNull(found);
        return found;
    }

    @Test
    public void bandAndPresetReachTheEqualizerAndPersist() {
        String path = "/sdcard/Music/song.mp3";
        // ShadowMediaPlayer can only prepare a source registered here. 10 * 60_000 ms is 600000
        // ms, the same duration given to the Music, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10 * 60_000, 0));
        Music music = new Music(7);
        music.setTitle("Song");
        music.setDisplayName(path);
        music.setDuration(10 * 60_000);
        List<Music> list = new ArrayList<>();
        list.add(music);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AudioController.getInstance().playMusicList(list, 0);
        idle(100);
        // The band and preset checks below read the Equalizer found in created, so playback must
        // be running first.
        assertTrue(AudioController.getInstance().isPlaying());

        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        idle(600);
        // The switch turns the equalizer on.
        activity.findViewById(R.id.equalizer_box).performClick();
        assertTrue(EqualizerManager.getInstance().isEnabled());

        // Band 1 dragged to the top: +15 dB.
        RecyclerView recycler = activity.findViewById(R.id.equalizer_recycler);
        SeekBar band = recycler.getChildAt(1).findViewById(R.id.equalizer_item_seek);
        // Calls the activity's listener directly with fromUser true and progress at the bar's max.
        // The Equalizer then reports 1500 millibels.
        activity.onProgressChanged(band, band.getMax(), true);
        assertEquals(1500, playerEqualizer().getBandLevel((short) 1));

        // The preset list: Rock (+5 dB on the first band).
        idle(600);
        // Tapping the preset label opens a dialog. Its list is found by walking the window's decor
        // view, then item 9 is clicked by position and id.
        activity.findViewById(R.id.equalizer_text_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView presets = findList(dialog.getWindow().getDecorView());
        presets.performItemClick(null, 9, 9);
        idle(100);
        assertEquals(500, playerEqualizer().getBandLevel((short) 0));
        // Band 1 now reads 300 millibels, not the 1500 set by hand, so the preset's levels replace
        // the dragged value.
        assertEquals(300, playerEqualizer().getBandLevel((short) 1));

        // Opened again later, the screen shows the kept preset and its band levels.
        activity.finish();
        // The new screen reads its title and levels from the same manager instance, because the
        // singleton is only reset between tests.
        ActivityEqualizer again = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        assertEquals("Rock", ((TextView) again.findViewById(R.id.equalizer_text)).getText().toString());
        assertEquals(500, EqualizerManager.getInstance().getEqualizer().getPreset().getBandLevel(0));
    }

    @Test
    public void aBandPulledToTheTopShowsItsGainInDecibels() {
        // Runs without playback, so only the row's label is checked. The bar at its max shows
        // 15.0, the top of the shadow's -1500..1500 millibel range in dB.
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        idle(600);
        View row = ((RecyclerView) activity.findViewById(R.id.equalizer_recycler)).getChildAt(1);
        SeekBar band = row.findViewById(R.id.equalizer_item_seek);
        band.setProgress(band.getMax());
        assertEquals("15.0", ((TextView) row.findViewById(R.id.equalizer_item_value)).getText().toString());
    }

    @Test
    public void saveIconStaysWhiteWhileTheEqualizerIsOff() {
        // A band set by hand leaves the preset edited; the equalizer itself stays off.
        EqualizerManager.getInstance().getEqualizer().setBandLevel(0, 300);
        assertTrue(EqualizerManager.getInstance().getEqualizer().getPreset().isEdited());

        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        idle(600);
        assertFalse(EqualizerManager.getInstance().isEnabled());
        ImageView save = activity.findViewById(R.id.equalizer_save);
        // The tint's default colour is compared, so white is expected even though the preset
        // counts as edited.
        assertEquals(Color.WHITE, ImageViewCompat.getImageTintList(save).getDefaultColor());
    }

    // Depth-first search of the view tree. Returns the first ListView met, or null when the tree
    // has none.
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
