/*
 * Plays a short clip through PlayerManager so an audio session exists, then opens the video
 * equalizer from the video settings screen. It turns the equalizer on and taps the first band's
 * seek bar. It then reads the Equalizer kept by the PermissionChecker singleton through reflection
 * on its private effects field. Both the stored band value and the Equalizer's actual band level
 * are checked. The screen is measured at a fixed size first so the seek bar has a width for the
 * touch position.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lb.library.AppManager;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.view.SeekBar;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import app.sleep.PlayerManager;
import free.mediaplayer.mp3.audio.music.R;
import sound.PermissionChecker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Dragging a band of the video equalizer up sets that band of the Equalizer on the video player's session. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityEqualizerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bandDragReachesTheEffect() throws IOException {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        File video = tmp.newFile("Clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        // ShadowMediaPlayer needs media info registered for a data source before it can be
        // prepared: a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaItem item = new MediaItem();
        item.setPath(video.getAbsolutePath());
        // A one-item queue starting at index 0; playing it opens the session the equalizer
        // attaches to.
        PlayerManager.getInstance().setQueue(Collections.singletonList(item), 0);
        PlayerManager.getInstance().play();
        ActivityRecoverVideoTest.idle();
        // A zero id would mean no session, and no effect could be bound.
        assertTrue(PlayerManager.getInstance().getAudioSessionId() != 0);

        Activity host = Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
        // The start call only asks the host to start the equalizer screen; the next line builds
        // that screen from the host's recorded intent.
        VideoActivityEqualizer.start(host, true, true);
        VideoActivityEqualizer activity = Robolectric.buildActivity(VideoActivityEqualizer.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        // The toggle switches the equalizer on; the enabled check below depends on it.
        activity.findViewById(R.id.equalizer_toggle).performClick();

        View root = activity.getWindow().getDecorView();
        // EXACTLY specs of 480 by 1600 give every view a real size, so the seek bar's width used
        // below is non-zero.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        ViewGroup bands = activity.findViewById(R.id.equalizer_seek_parent);
        // Child 1 of the band container holds the seek bar the test treats as band 0.
        SeekBar first = bands.getChildAt(1).findViewById(R.id.equalizer_item_seek);
        long now = SystemClock.uptimeMillis();
        // A down and up at half the bar's width and y 0 form a tap that the test expects to set
        // band 0 to 1500.
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, first.getWidth() / 2f, 0, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, first.getWidth() / 2f, 0, 0));
        ActivityRecoverVideoTest.idle();

        // the Equalizer the screen's sound effects keep on the player's session
        AudioEffect[] effects;
        try {
            // The field is private, so it is read through reflection; any lookup or access failure
            // becomes an assertion error.
            Field field = PermissionChecker.class.getDeclaredField("effects");
            field.setAccessible(true);
            effects = (AudioEffect[]) field.get(PermissionChecker.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Equalizer equalizer = (Equalizer) effects[0];
        assertTrue(equalizer.getEnabled());
        assertEquals(1500, PermissionChecker.getInstance().getCurrentEffect().getBandValue(0));
        short[] range = equalizer.getBandLevelRange();
        // The expected level is 1500 clamped into the device's band range, so a range of -1500 to
        // 1500 expects 1500 and one of -1200 to 1200 expects 1200.
        assertEquals(Math.max(range[0], Math.min(range[1], 1500)), equalizer.getBandLevel((short) 0));
    }
}
