/*
 * Tests the player's lyric page against one playing song that has a four-line .lrc beside it. The
 * song's lines start at 1, 10, 20 and 30 seconds. The tests drive the page's search, settings and
 * feedback dialogs and its full-screen lyric. They check started intents, stored preferences, the
 * stored lyric path and what the lyric view shows. Lyric loading finishes outside the main
 * looper's control, so waitFor mixes real sleeps with looper idling. Teardown releases the
 * AudioController singleton and resets ShadowMediaPlayer's static media table, so no song or state
 * carries into the next test.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.audio.AudioController;
import app.dialog.LyricFeedbackDialog;
import app.dialog.builder.MusicPreferences;
import app.lyric.LyricRenderer;
import app.music.ui.FullLyricFragment;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;
import lyric.LyricLoader;
import lyricrender.LineLyricRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The player's lyric page: its search dialog, its settings dialog, and the full-screen lyric's drag to seek. */
@RunWith(RobolectricTestRunner.class)
public class PlayerLyricPageTest {
    /**
     * Holds the song file and its lyric files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Music music;
    private File lrc;
    private MusicPlayActivity activity;

    @Before
    public void playSongWithLyric() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        File audio = folder.newFile("Night Drive.mp3");
        // The bytes are only filler; the shadow player takes the song's length from the media info
        // registered for this path below.
        Files.write(audio.toPath(), new byte[4096]);
        lrc = new File(folder.getRoot(), "Night Drive.lrc");
        // The file shares the song's base name, so it is the lyric the song falls back to. Line
        // three starts at 20 s, which is the seek target in fullScreenLyricDragSeeks.
        Files.write(lrc.toPath(), "[00:01.00]first line\n[00:10.00]second line\n[00:20.00]third line\n[00:30.00]fourth line\n"
                .getBytes(StandardCharsets.UTF_8));
        // Registers the path with a 60 000 ms duration and no preparation delay; without this
        // entry the shadow player has no media info for the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        music = new Music(0);
        music.setTitle("Night Drive");
        music.setDisplayName(audio.getAbsolutePath());
        music.setDuration(60_000);
        // Inserting the song gives it the music id that the stored lyric path is keyed by.
        MusicDataManager.getInstance().insertMusic(music);
        AudioController.getInstance().playMusicList(Collections.singletonList(music), 0);
        // Lets the work posted by playMusicList run before the activity is built, so the activity
        // opens on a playing song.
        idle(100);
        activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        // The one-line lyric opens the lyric page, once the song's .lrc is loaded.
        LyricView page = activity.findViewById(R.id.music_play_lrc);
        // waitFor returns quietly on timeout, so a lyric that never loads only shows up as a
        // failure later in the test.
        waitFor(page::hasLyric);
        activity.findViewById(R.id.music_play_pager_item_lrc).performClick();
        idle(600);
    }

    @After
    public void tearDown() {
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due in that
     * time; no real time passes.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs up to 250 rounds of a 20 ms real sleep plus 20 ms of looper time, about 5 s in all. It
     * stops as soon as done holds, and it never fails by itself.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
    }

    /** The lyric page's search button, then the dialog it opens. */
    private Dialog openSearchDialog() {
        // The 600 ms pause keeps this click more than 500 ms after the previous one, matching the
        // gap the other screen tests use between taps.
        idle(600);
        activity.findViewById(R.id.music_play_lrc_search).performClick();
        idle(100);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void searchDialogChoosesLocalSearchesOnlineAndResets() throws Exception {
        Dialog dialog = openSearchDialog();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after it.
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityLyricList.class.getName(), list.getComponent().getClassName());
        assertEquals(music.getMusicId(), ((Music) list.getParcelableExtra("KEY_MUSIC")).getMusicId());

        dialog = openSearchDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText("Night Drive live");
        // The online search sends the edited text, not the song title, as KEY_MUSIC_NAME.
        dialog.findViewById(R.id.dialog_button_search_online).performClick();
        Intent net = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityLrcNetSearch.class.getName(), net.getComponent().getClassName());
        assertEquals("Night Drive live", net.getStringExtra("KEY_MUSIC_NAME"));

        // With another file chosen for the song, reset goes back to the .lrc next to it.
        File other = folder.newFile("other.lrc");
        Files.write(other.toPath(), "[00:01.00]other line\n".getBytes(StandardCharsets.UTF_8));
        // Points the song at other.lrc. The wait below needs both the stored path and the page's
        // first line to change, because storing and reloading can finish at different times.
        LyricLoader.setLyric(AudioController.getInstance().getCurrentMusic(), other.getAbsolutePath());
        LyricView page = activity.findViewById(R.id.music_play_lrc);
        waitFor(() -> other.getAbsolutePath().equals(ActivityLyricListTest.storedLyricPath(music.getMusicId()))
                && page.hasLyric() && "other line".equals(page.getRenderer().getLyricData().getLine(0).getText()));
        dialog = openSearchDialog();
        View reset = dialog.findViewById(R.id.lrc_search_reset);
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();
        // Reset must both clear the stored path and reload the sidecar file, whose first line is
        // "first line".
        waitFor(() -> ActivityLyricListTest.storedLyricPath(music.getMusicId()) == null
                && page.hasLyric() && "first line".equals(page.getRenderer().getLyricData().getLine(0).getText()));
        assertNull(ActivityLyricListTest.storedLyricPath(music.getMusicId()));
        assertEquals("first line", page.getRenderer().getLyricData().getLine(0).getText());
    }

    @Test
    public void deletingTheSongsLrcShowsItsOtherLyric() throws Exception {
        // The name differs from the sidecar "Night Drive.lrc", so deleting this file must leave
        // the page on the sidecar lyric.
        File live = new File(folder.getRoot(), "Night Drive (live).lrc");
        Files.write(live.toPath(), "[00:01.00]live line\n".getBytes(StandardCharsets.UTF_8));
        LyricLoader.setLyric(AudioController.getInstance().getCurrentMusic(), live.getAbsolutePath());
        LyricView page = activity.findViewById(R.id.music_play_lrc);
        waitFor(() -> page.hasLyric() && "live line".equals(page.getRenderer().getLyricData().getLine(0).getText()));

        // The search dialog's local lyrics: long press the live file, delete it and confirm.
        openSearchDialog().findViewById(R.id.dialog_button_ok).performClick();
        ActivityLyricList lyrics = Screens.next(activity, ActivityLyricList.class);
        RecyclerView list = lyrics.findViewById(R.id.recyclerview);
        // Each round measures and lays out the list at 1080 x 1920 by hand, so rows get bound for
        // items that arrived since the last pass.
        waitFor(() -> {
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            return Screens.findText(list, "Night Drive (live).lrc") != null;
        });
        View row = Screens.findText(list, "Night Drive (live).lrc");
        // Climbs from the matching text view to the list's direct child, so the long press goes to
        // the whole row.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        idle(100);
        MenuTaps.dialog(lyrics).getDialog().findViewById(R.id.lyric_delete).performClick();
        idle(100);
        // The delete item opens a confirmation alert; the file is removed only after its positive
        // button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        // After the live file is deleted, the page must fall back to the sidecar lyric.
        waitFor(() -> !live.exists() && page.hasLyric() && "first line".equals(page.getRenderer().getLyricData().getLine(0).getText()));
        assertEquals("first line", page.getRenderer().getLyricData().getLine(0).getText());
    }

    /** Shows the view's lyric through a renderer recording what it is told: method name to argument. */
    static Map<String, Object> recordRenderer(LyricView view) {
        // Wraps a LineLyricRenderer over the view's current lyric data; the proxy forwards every
        // call to it unchanged.
        LyricRenderer real = new LineLyricRenderer(view.getRenderer().getLyricData());
        Map<String, Object> told = new HashMap<>();
        view.setRenderer((LyricRenderer) Proxy.newProxyInstance(PlayerLyricPageTest.class.getClassLoader(), new Class[]{LyricRenderer.class},
                (proxy, method, args) -> {
                    // Only calls with exactly one argument are recorded, keyed by method name. A
                    // later call replaces an earlier one, so the map holds each method's last
                    // argument; calls without arguments pass null args and are not recorded.
                    if (args != null && args.length == 1) {
                        told.put(method.getName(), args[0]);
                    }
                    return method.invoke(real, args);
                }));
        return told;
    }

    @Test
    public void settingsDialogStoresAndAppliesSizeAndColour() throws Exception {
        Map<String, Object> told = recordRenderer(activity.findViewById(R.id.music_play_lrc));
        // Reads the stored size first, since the plus button moves it by one from whatever it was.
        int size = MusicPreferences.getInstance().getLyricTextSize();

        idle(600);
        activity.findViewById(R.id.music_play_lrc_setting).performClick();
        idle(100);
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.lyric_size_plus).performClick();
        idle(100);
        assertEquals(size + 1, MusicPreferences.getInstance().getLyricTextSize());
        // The renderer gets the new size converted from sp to pixels and truncated. For example,
        // with a scaled density of 1.0, size 17 gives 17 px; with 2.0 it gives 34 px.
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size + 1,
                activity.getResources().getDisplayMetrics()), told.get("setLineHeight"));

        // A timed lyric offers the colours: the fourth dot is red.
        View colours = settings.findViewById(R.id.lyric_color_select);
        assertTrue(colours.isShown());
        // Gives the colour row an exact 900 x 96 size, so the tap at x 350 and y 48, mid-height,
        // lands on the same dot every run.
        colours.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 900, 96);
        long t = SystemClock.uptimeMillis();
        colours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 350, 48, 0));
        colours.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 350, 48, 0));
        idle(100);
        // The chosen colour must reach both the stored preference and the renderer's highlight
        // colour.
        assertEquals(0xFFF44336, MusicPreferences.getInstance().getLyricColor());
        assertEquals(0xFFF44336, told.get("setHighlightColor"));
    }

    @Test
    public void feedbackChoiceClosesWithThanks() {
        LyricFeedbackDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing an answer dismisses the dialog and shows the toast checked below.
        dialog.findViewById(R.id.lyric_feedback_2).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
    }

    /** A double tap on the lyric page shows the lyric full screen. */
    private Fragment openFullLyric() {
        LyricView page = activity.findViewById(R.id.music_play_lrc);
        // Two down-up pairs, each lasting 20 ms and 60 ms apart, form the double tap; the final
        // 600 ms idle lets the fragment be added.
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10, 0));
            idle(60);
        }
        idle(600);
        // The full-screen fragment is looked up by its class name used as the fragment tag; this
        // returns null if it was never shown.
        return activity.getSupportFragmentManager().findFragmentByTag(FullLyricFragment.class.getName());
    }

    @Test
    public void fullScreenLyricCoversThePlayer() {
        View full = openFullLyric().getView();
        // The skin's background hides the lyric page below.
        assertNotNull(full.getBackground());
        // A tap where the player's menu button lies under it stays with the full-screen lyric.
        View menu = activity.findViewById(R.id.music_play_menu);
        int[] at = new int[2];
        // Window coordinates suit the decor view, because the decor view's own origin is the
        // window's origin.
        menu.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        idle(100);
        // Checks that no dialog has been shown since the test began.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fullScreenLyricDragSeeks() throws Exception {
        Fragment full = openFullLyric();
        assertEquals("Night Drive", ((TextView) full.getView().findViewById(R.id.full_lyric_title)).getText().toString());
        LyricView lyric = full.getView().findViewById(R.id.full_lyric_view);
        waitFor(lyric::hasLyric);
        // The lyric is measured, laid out and drawn at 400 x 600 before getTop is read, so the
        // line positions belong to this size.
        lyric.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        lyric.layout(0, 0, 400, 600);
        lyric.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 600, android.graphics.Bitmap.Config.ARGB_8888)));
        // The pixel distance between two neighbouring lines; moving the finger by two of these
        // scrolls the lyric by two lines.
        float step = lyric.getRenderer().getLyricData().getTop(1) - lyric.getRenderer().getLyricData().getTop(0);

        // Dragging two lines up and letting go seeks to the third line.
        long t = SystemClock.uptimeMillis();
        // The first 50 px move starts the drag. The next move goes a further two line steps up, so
        // releasing there lands on the third line, at 20 000 ms within a 1 000 ms tolerance.
        lyric.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        lyric.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 250, 0));
        lyric.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 250 - step * 2, 0));
        lyric.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 200, 250 - step * 2, 0));
        idle(100);
        assertEquals(20_000, AudioController.getInstance().getPlayPosition(), 1000);
    }
}
