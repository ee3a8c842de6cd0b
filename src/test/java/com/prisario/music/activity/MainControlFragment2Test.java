/*
 * Drives the launcher's mini player and its sliding panel against three WAV files written to a
 * temporary folder, which MediaStoreStandIn serves and the library scans before the launcher
 * starts. Each test begins with playback already running from index 0, so every check on
 * getPlayingIndex measures a move from there. The main looper is advanced by hand through idle,
 * because Robolectric holds posted and delayed work until the clock moves. The After step releases
 * the shared AudioController singleton and clears ShadowMediaPlayer's static media table, so no
 * state carries into the next test.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lb.library.AppManager;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import java.time.Duration;
import java.io.File;
import java.io.FileOutputStream;

import app.artwork.AlbumArtHelper;
import app.audio.AudioController;
import app.audio.MusicUtil;
import app.music.ui.BottomControlFragment;
import app.music.ui.MainControlFragment2;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;
import media.MediaStoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The launcher's mini player (swipe, tap) and its expanded panel (next, favourite, back). */
@RunWith(RobolectricTestRunner.class)
public class MainControlFragment2Test {
    /**
     * Gives each test a fresh folder for the WAV files and the cover PNGs; JUnit deletes it after
     * the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The launcher activity, set in launch and read by every test and by fragmentView.
     */
    private AppCompatActivity activity;

    @Before
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        for (int i = 0; i < 3; i++) {
            File file = new File(tmp.getRoot(), "mini" + i + ".wav");
            TestSongs.writeWav(file, "Song " + i, 60);
            // Registers each file with ShadowMediaPlayer as 60 000 ms long with no preparation
            // delay, so the shadow player can prepare it at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
        MusicUtil.scan(app, null);
        // Playback of the whole library starts at index 0 before the launcher exists, so the
        // controls open on the first song and a swipe or Next moves to index 1.
        AudioController.getInstance().playMusicList(MusicDataManager.getInstance().getMusicList(MusicSet.ALL), 0);
        idle(100);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is resolved from the package's launch intent rather than named;
        // asSubclass fails unless it is an AppCompatActivity, which fragmentView needs for its
        // support fragment manager.
        Class<? extends AppCompatActivity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(AppCompatActivity.class);
        // setup runs create, start, resume and makes the window visible; the idle below lets
        // layout and posted work finish so views have sizes.
        activity = Robolectric.buildActivity(launcher, intent).setup().get();
        idle(500);
    }

    @After
    public void tearDown() {
        // Releases the singleton controller so the next test's playMusicList starts from an empty
        // player.
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms, running every task that falls due in that
        // span, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View fragmentView(Class<?> type) {
        // Looks the fragment up by a tag equal to its simple class name, so these fragments must
        // be added under that tag; returns the fragment's root view.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()).getView();
    }

    @Test
    public void swipeChangesTheSongAndTapOpensThePlayer() {
        View pager = fragmentView(MainControlFragment2.class).findViewById(R.id.main_control_pager);
        // The gesture is scaled to the pager's laid-out width, so it works at any screen size; a
        // width of 0 would put every event at x = 0 and no page would change.
        int w = pager.getWidth();
        float y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger goes down at 90% of the width, eight moves 20 ms apart step left by 10% each
        // (80%, 70%, down to 10% at t+160), and it lifts at 10% at t+180; a leftward drag of 80%
        // of the width pages forward from index 0 to 1.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // One second lets the settle animation finish and the page change reach the controller.
        idle(1_000);
        assertEquals(1, AudioController.getInstance().getPlayingIndex());

        // A tap on the song's page opens the player screen.
        View page = null;
        android.view.ViewGroup pages = (android.view.ViewGroup) pager;
        // The page is found by its title text rather than by child index; if several children show
        // Song 1, the last one wins.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View child = pages.getChildAt(i);
            TextView title = child.findViewById(R.id.item_main_control_title);
            if ("Song 1".equals(title.getText().toString())) {
                page = child;
            }
        }
        // performClick skips touch handling, so the pager's swipe detection plays no part in this
        // tap.
        page.performClick();
        // Robolectric does not launch the next activity; it only records the intent, which is read
        // here to check the target class.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Runs with native graphics so bitmaps hold real pixels; the blue check at the end reads a
     * pixel value.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCoverChosenInThePlayerShowsOnItsPageTheMiniPlayerAndThePanel() throws Exception {
        SlidingUpPanelLayout panel = activity.findViewById(R.id.main_sliding_up_panel);
        // The panel is expanded directly so BottomControlFragment's views are on screen; two
        // seconds cover the slide.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        idle(2_000);
        ImageView expanded = fragmentView(BottomControlFragment.class).findViewById(R.id.main_control_album);
        ViewGroup mini = fragmentView(MainControlFragment2.class).findViewById(R.id.main_control_pager);
        // The player is built as a second live activity while the launcher keeps running, so the
        // cover it picks must show in the other activity's views.
        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        ViewGroup pages = player.findViewById(R.id.music_play_pager);

        pickCover(player, Color.RED);
        // Polls until all three places show a cover: the expanded panel's image, any page of the
        // mini pager and any page of the player pager; waitFor returns false after its limit,
        // which fails the assert.
        assertTrue(MenuTaps.waitFor(() -> AlbumArtHelper.hasCover(expanded) && hasCover(mini, R.id.item_main_control_album)
                && hasCover(pages, R.id.music_play_pager_item_image)));
        // A second picture for the same song is loaded anew, not taken from Glide's caches.
        pickCover(player, Color.BLUE);
        // Pixel (10, 10) of the 64x64 picture is pure blue after the second pick, so a blue
        // channel above 200 shows the new picture replaced the red one, whose blue channel is 0.
        assertTrue(MenuTaps.waitFor(() -> Color.blue(((BitmapDrawable) expanded.getDrawable()).getBitmap().getPixel(10, 10)) > 200));
    }

    /** Player menu -> Change cover -> Choose from gallery, and the gallery answers a picture of one colour. */
    private void pickCover(MusicPlayActivity player, int color) throws Exception {
        // Waits out the click interval so the menu tap below is not dropped as too close to an
        // earlier tap.
        MenuTaps.pause();
        player.findViewById(R.id.music_play_menu).performClick();
        idle(100);
        // Each inDialog taps the row with that text in the newest dialog; the second tap starts
        // the gallery request that is read below.
        MenuTaps.inDialog(player, player.getString(R.string.change_cover));
        MenuTaps.inDialog(player, player.getString(R.string.artwork_from_gallery));
        // A 64x64 picture filled with one colour, written as a lossless PNG so the colour is
        // stored unchanged.
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No gallery is opened; the recorded start-for-result intent is answered with RESULT_OK
        // and the file's Uri, as a picked image would be returned.
        Intent pick = shadowOf(player).getNextStartedActivityForResult().intent;
        shadowOf(player).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Whether a page of the pager shows a loaded cover in its view imageId. */
    private static boolean hasCover(ViewGroup pager, int imageId) {
        // Returns true at the first child page whose image view has a cover; an empty pager, or
        // one with no loaded image, gives false.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (AlbumArtHelper.hasCover(pager.getChildAt(i).findViewById(imageId))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void expandedPanelPlaysNextMarksFavouriteAndCloses() {
        SlidingUpPanelLayout panel = activity.findViewById(R.id.main_sliding_up_panel);
        // The tap on the mini bar that opens the panel is SlidingUpPanelLayoutTest's.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // Two seconds let the panel's slide finish before its state is read.
        idle(2_000);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

        View expanded = fragmentView(BottomControlFragment.class);
        // Next moves playback from index 0 to 1, and the panel's title must follow the controller.
        expanded.findViewById(R.id.main_control_next).performClick();
        idle(100);
        assertEquals(1, AudioController.getInstance().getPlayingIndex());
        assertEquals("Song 1", ((TextView) expanded.findViewById(R.id.main_control_title)).getText().toString());

        View favourite = expanded.findViewById(R.id.main_control_left);
        // The favourite button marks the current song, now Song 1, and turns selected to show it.
        favourite.performClick();
        idle(100);
        assertTrue(AudioController.getInstance().getCurrentMusic().isFavorite());
        assertTrue(favourite.isSelected());

        // Back inside the panel collapses it rather than leaving the screen.
        expanded.findViewById(R.id.main_control_back).performClick();
        idle(2_000);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
    }
}
