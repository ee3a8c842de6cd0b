/*
 * Robolectric tests open the status-bar lyric screen from the settings list, then check three
 * things: what reaches the lyric config, what the overlay window shows and how it is placed, and
 * that lyric windows left on come back when the app starts. Each test runs against process-wide
 * singletons. The LyricConfigManager instance is dropped by reflection before and after every
 * test, and in the middle of a test to act as a restart. Playback and both lyric windows are shut
 * down after each test. The helpers find the overlay among the shadow window manager's views, play
 * a song that has a timed .lrc file named after it, and tap a seek bar at 75% of its width.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import java.io.File;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import app.audio.AudioController;
import app.billing.AppLifecycle;
import app.desklyric.DeskLyricManager;
import app.lyric.LyricConfig;
import app.lyric.LyricConfigManager;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/** Settings > Status bar lyrics: the switches, a position bar and a colour are stored and read back on the next start. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarLyricsTest {
    /**
     * Each test gets a fresh folder for the song and its lyric file, and JUnit deletes it after
     * the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The manager keeps its config for the process; a new process reads the stored settings. */
    @Before
    @After
    public void newProcess() throws ReflectiveOperationException {
        // Setting the static field to null drops the cached manager, so the next getInstance()
        // cannot return config held in memory by an earlier test or an earlier step.
        Field instance = LyricConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The status-bar and desk lyric windows are hidden and the player is released, and the
     * registered ShadowMediaPlayer media info is cleared so that one test's addMediaInfo does not
     * carry into the next.
     */
    @After
    public void stopPlayback() {
        DeskLyricManager.getStatusBarLyric().setShown(false);
        DeskLyricManager.getInstance().setVisible(false);
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * This advances the main looper's clock by 100 ms and runs whatever falls due, such as
     * playback start and posted view updates, without waiting in real time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A tap at three quarters of the screen's bar with the given id. */
    private static SeekBar tapAtThreeQuarters(ActivityStatusBarLyrics screen, int id) {
        SeekBar bar = screen.findViewById(id);
        // The bar is laid out 1000 px wide and 64 px tall, so x = 750 sits at exactly three
        // quarters of its width and y = 32 is its vertical middle.
        bar.layout(0, 0, 1000, 64);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP land on the same point 50 ms apart, so this is a tap rather than a drag, and
        // the progress should land near 0.75 of max.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 750, 32, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 750, 32, 0));
        return bar;
    }

    @Test
    public void switchesBarsAndColourAreStored() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        // From here on Settings.canDrawOverlays reports true, which the overlay lyric window
        // needs.
        ShadowSettings.setCanDrawOverlays(true);
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.preference_status_bar_lyrics).performClick();
        ActivityStatusBarLyrics screen = Screens.next(settings, ActivityStatusBarLyrics.class);
        View options = screen.findViewById(R.id.preference_sbar_lyric_container_3);
        // The options stay hidden until the enable switch is turned on; the click and idle below
        // make them visible.
        assertEquals(View.GONE, options.getVisibility());

        screen.findViewById(R.id.preference_sbar_lyric_enable).performClick();
        idle();
        assertEquals(View.VISIBLE, options.getVisibility());
        // Clickable and show-when-paused are each clicked once; the read-back after the restart
        // expects clickable on and show-when-paused off.
        screen.findViewById(R.id.preference_sbar_lyric_clickable).performClick();
        screen.findViewById(R.id.preference_sbar_lyric_show_paused).performClick();
        SeekBar x = tapAtThreeQuarters(screen, R.id.sbar_lyric_x_seek);
        // The third colour.
        RecyclerView colours = screen.findViewById(R.id.sbar_lyric_color_list);
        // The RecyclerView binds and lays out its rows only after the looper runs; until then
        // findViewHolderForAdapterPosition returns null.
        idle();
        colours.findViewHolderForAdapterPosition(2).itemView.performClick();

        // A simulated restart: from here the manager is rebuilt, so every value checked below must
        // have been stored.
        newProcess();
        LyricConfig config = LyricConfigManager.getInstance().getConfig();
        assertTrue(config.isEnabled());
        assertTrue(config.isClickable());
        assertFalse(config.isShowWhenPaused());
        // The first check ties the stored offset to the bar's own progress/max ratio. The second
        // checks that this ratio lies near the tapped 750/1000.
        assertEquals(x.getProgress() / (float) x.getMax(), config.getOffsetX(), 0.001f);
        assertEquals(0.75f, config.getOffsetX(), 0.05f);
        assertEquals(ActivityStatusBarLyrics.PRESET_COLORS[2], config.getColor());
        // The settings row says the lyric is on.
        ActivitySetting again = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // The rebuilt settings screen reads the fresh manager, and its status-bar lyric row should
        // say the lyric is on.
        assertTrue(Screens.waitForText(again, "Opened").contains("Opened"));
    }

    /** The status-bar lyric's window, if shown. */
    private static LyricView window() {
        // Robolectric's shadow window manager lists every view added through addView. The first
        // LyricView among them is returned, or null when none has been added or all have been
        // removed.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof LyricView) {
                return (LyricView) view;
            }
        }
        return null;
    }

    /** Plays a song with a timed lyric and switches the status-bar lyric on in its settings screen. */
    private ActivityStatusBarLyrics playAndSwitchOn() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        File audio = folder.newFile("Night Drive.mp3");
        // The audio is 4096 zero bytes; the shadow player does not decode it, and the media info
        // below supplies its duration.
        Files.write(audio.toPath(), new byte[4096]);
        // The lyric file has the song's base name in the same folder and holds two timed lines, at
        // 0 s and 30 s. At the start of playback "first line" is current.
        Files.write(new File(folder.getRoot(), "Night Drive.lrc").toPath(), "[00:00.00]first line\n[00:30.00]second line\n".getBytes(StandardCharsets.UTF_8));
        // MediaInfo(60_000, 0) means a 60,000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Music music = new Music(0);
        music.setTitle("Night Drive");
        music.setDisplayName(audio.getAbsolutePath());
        MusicDataManager.getInstance().insertMusic(music);
        AudioController.getInstance().playMusicList(Collections.singletonList(music), 0);
        idle();

        ShadowSettings.setCanDrawOverlays(true);
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.preference_status_bar_lyrics).performClick();
        ActivityStatusBarLyrics screen = Screens.next(settings, ActivityStatusBarLyrics.class);
        // The lyric is switched on by one click. The window may only appear after the looper runs,
        // so the callers wait for it.
        screen.findViewById(R.id.preference_sbar_lyric_enable).performClick();
        return screen;
    }

    @Test
    public void enabledLyricShowsTheCurrentLineAtTheTop() throws Exception {
        ActivityStatusBarLyrics screen = playAndSwitchOn();
        RecyclerView colours = screen.findViewById(R.id.sbar_lyric_color_list);
        idle();
        // The third preset colour is picked; the test expects it as the highlight colour,
        // PRESET_COLORS[2].
        colours.findViewHolderForAdapterPosition(2).itemView.performClick();

        // At the top, the current line alone, in the chosen colour and the configured size (half of 14..22 sp).
        MenuTaps.waitFor(() -> window() != null && window().hasLyric());
        LyricView lyric = window();
        assertEquals(View.VISIBLE, lyric.getVisibility());
        // TOP gravity in the window's layout params pins the lyric window to the top of the
        // screen.
        assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) lyric.getLayoutParams()).gravity);
        // The recorded map is keyed by renderer setter name and holds the value passed to each
        // setter.
        Map<String, Object> told = PlayerLyricPageTest.recordRenderer(lyric);
        assertEquals(1, told.get("setLineCount"));
        assertEquals(ActivityStatusBarLyrics.PRESET_COLORS[2], told.get("setHighlightColor"));
        // The expected size is 18 sp, the midpoint of 14..22 (14 + 8 × 0.5 = 18), converted to
        // pixels with the screen's metrics.
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, screen.getResources().getDisplayMetrics()), told.get("setLineHeight"));

        // Paused with "show when paused" off, it is taken away; switched off, its window goes.
        screen.findViewById(R.id.preference_sbar_lyric_show_paused).performClick();
        // Show-when-paused was just switched off, so pausing should hide the view while its window
        // stays added.
        AudioController.getInstance().pause();
        idle();
        assertEquals(View.GONE, lyric.getVisibility());
        // With the enable switch turned off, the window is removed from the window manager
        // altogether, so window() finds nothing.
        screen.findViewById(R.id.preference_sbar_lyric_enable).performClick();
        assertNull(window());
    }

    /** Bars at three quarters, centred, the song title, clickable: the window takes each at once; a tap opens the player. */
    @Test
    public void windowFollowsEachSetting() throws Exception {
        ActivityStatusBarLyrics screen = playAndSwitchOn();
        MenuTaps.waitFor(() -> window() != null && window().hasLyric());
        for (int id : new int[]{R.id.sbar_lyric_x_seek, R.id.sbar_lyric_y_seek, R.id.sbar_lyric_width_seek, R.id.sbar_lyric_alpha_seek}) {
            // The x, y, width and alpha bars are each tapped at 75% of their width.
            tapAtThreeQuarters(screen, id);
        }
        SettingsPlaylistTest.tap(screen.findViewById(R.id.preference_sbar_lyric_gravity));
        // The second option of the gravity list is picked, which the test treats as centred.
        SettingsPlaylistTest.pick(1);
        SettingsPlaylistTest.tap(screen.findViewById(R.id.preference_sbar_lyric_content));
        // The first option of the content list is picked, which the test treats as the song title.
        SettingsPlaylistTest.pick(0);
        SettingsPlaylistTest.tap(screen.findViewById(R.id.preference_sbar_lyric_clickable));

        LyricConfig config = LyricConfigManager.getInstance().getConfig();
        // Alpha was read back from the config after the 75% tap on its bar.
        assertEquals(0.75f, config.getAlpha(), 0.05f);
        LyricView lyric = window();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) lyric.getLayoutParams();
        DisplayMetrics size = screen.getResources().getDisplayMetrics();
        // Worked example: on a 1080 px wide screen with width 0.75, the window is 810 px wide.
        // Then x = round((1080 − 810) × 0.75) = round(202.5) = 203.
        assertEquals(Math.round(size.widthPixels * config.getWidth()), params.width);
        assertEquals(Math.round((size.widthPixels - params.width) * config.getOffsetX()), params.x);
        // Vertical placement works the same way, using the height left over after the window and
        // the y offset.
        assertEquals(Math.round((size.heightPixels - params.height) * config.getOffsetY()), params.y);
        assertEquals(config.getAlpha(), params.alpha, 0f);
        // Because clickable is on, FLAG_NOT_TOUCHABLE must be clear so the window receives taps.
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // In title mode, the window's only line is the song title rather than a line from the .lrc
        // file.
        assertEquals("Night Drive", lyric.getRenderer().getLyricData().getLine(0).getText());
        assertEquals(View.VISIBLE, lyric.getVisibility());
        // After centred was picked, the renderer was last given alignment 1.
        assertEquals(1, PlayerLyricPageTest.recordRenderer(lyric).get("setAlignment"));
        lyric.performClick();
        // The application shadow records the activity started by the tap, and it must be the
        // player screen.
        assertEquals(MusicPlayActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Both lyric windows left on come back when the app starts again. */
    @Test
    public void lyricWindowsLeftOnComeBackWhenTheAppStarts() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        ShadowSettings.setCanDrawOverlays(true);
        // Both windows are switched on here: the desk lyric is made visible and the status-bar
        // lyric is enabled in the config.
        DeskLyricManager.getInstance().setVisible(true);
        LyricConfigManager.getInstance().setEnabled(true);
        // The process ends: the windows go, the settings stay.
        DeskLyricManager.getInstance().setShown(false);
        DeskLyricManager.getStatusBarLyric().setShown(false);
        newProcess();

        // Running the app's init should show both windows again, based only on the stored
        // settings.
        new AppLifecycle().onInit(RuntimeEnvironment.getApplication());
        assertTrue(DeskLyricManager.getInstance().isShowing());
        assertTrue(DeskLyricManager.getStatusBarLyric().isShowing());
    }
}
