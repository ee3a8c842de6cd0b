package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.music.view.SeekBar;

import java.lang.reflect.Field;
import java.time.Duration;

import app.lyric.LyricConfig;
import app.lyric.LyricConfigManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** Settings > Status bar lyrics: the switches, a position bar and a colour are stored and read back on the next start. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarLyricsTest {

    /** The manager keeps its config for the process; a new process reads the stored settings. */
    @Before
    @After
    public void newProcess() throws ReflectiveOperationException {
        Field instance = LyricConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void switchesBarsAndColourAreStored() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        ShadowSettings.setCanDrawOverlays(true);
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.preference_status_bar_lyrics).performClick();
        ActivityStatusBarLyrics screen = Screens.next(settings, ActivityStatusBarLyrics.class);
        View options = screen.findViewById(R.id.preference_sbar_lyric_container_3);
        assertEquals(View.GONE, options.getVisibility());

        screen.findViewById(R.id.preference_sbar_lyric_enable).performClick();
        idle();
        assertEquals(View.VISIBLE, options.getVisibility());
        screen.findViewById(R.id.preference_sbar_lyric_clickable).performClick();
        screen.findViewById(R.id.preference_sbar_lyric_show_paused).performClick();
        // A tap at three quarters of the horizontal position bar.
        SeekBar x = screen.findViewById(R.id.sbar_lyric_x_seek);
        x.layout(0, 0, 1000, 64);
        long t = SystemClock.uptimeMillis();
        x.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 750, 32, 0));
        x.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 750, 32, 0));
        // The third colour.
        RecyclerView colours = screen.findViewById(R.id.sbar_lyric_color_list);
        idle();
        colours.findViewHolderForAdapterPosition(2).itemView.performClick();

        newProcess();
        LyricConfig config = LyricConfigManager.getInstance().getConfig();
        assertTrue(config.isEnabled());
        assertTrue(config.isClickable());
        assertFalse(config.isShowWhenPaused());
        assertEquals(x.getProgress() / (float) x.getMax(), config.getOffsetX(), 0.001f);
        assertEquals(0.75f, config.getOffsetX(), 0.05f);
        assertEquals(ActivityStatusBarLyrics.PRESET_COLORS[2], config.getColor());
        // The settings row says the lyric is on.
        ActivitySetting again = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        assertTrue(Screens.waitForText(again, "Opened").contains("Opened"));
    }
}
