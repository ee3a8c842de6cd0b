package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.sleep.PlayerManager;
import app.theme.ThemeManager;
import free.mediaplayer.mp3.audio.music.R;
import media.MediaStoreStandIn;
import settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The video settings screen: what is chosen there is stored, and the video list and the player act on it. */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingsActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        AppSettings.getInstance().setFirstLaunched();
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.get().finish();
            screen.pause().stop().destroy();
        }
        PlayerManager.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
        AppSettings settings = AppSettings.getInstance();
        settings.setShowSuffix(false);
        settings.setScreenOrientation(0);
        settings.setResumePlayMode(0);
        settings.setDoubleTapEnabled(true);
        settings.setShowLast(true);
        settings.setMarkLastMedia(true);
        settings.setScrollToLastMedia(false);
        settings.setRememberSubtitleSettings(true);
        settings.setSubtitleTextColor(-1);
        settings.setSubtitleTextSize(18);
        settings.setAutoPlay(true);
        settings.setResumeStatus(true);
        settings.setRecentPlayOnPage(true);
    }

    @Test
    public void tappedSwitchIsStored() {
        boolean before = AppSettings.getInstance().isShowSuffix();
        VideoSettingsActivity activity = Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
        View suffix = activity.findViewById(R.id.show_suffix_switch);
        assertEquals(before, suffix.isSelected());

        suffix.performClick();

        assertEquals(!before, AppSettings.getInstance().isShowSuffix());
        assertEquals(!before, suffix.isSelected());
    }

    /** "Show file extensions": the video list and the player name the file with its extension. */
    @Test
    public void fileExtensionsShowInTheListAndThePlayer() throws IOException {
        videos("Holiday Trip");
        tap(R.id.show_suffix_switch);
        VideoMainActivity main = main().get();
        RecyclerView list = rows(main, 1);
        assertEquals("Holiday Trip.mp4", text(list.getChildAt(0), R.id.video_item_title));

        list.getChildAt(0).performClick();
        assertEquals("Holiday Trip.mp4", text(player(main).getWindow().getDecorView(), R.id.video_overlay_title));
    }

    /** The orientation chosen turns the player as it opens; after its rotate button the settings name the new one. */
    @Test
    public void screenOrientationTurnsThePlayer() {
        choose(R.id.layout_settings_screen, "Landscape");
        VideoPlayActivity player = play(video("/sdcard/Movies/turned.mp4"), video("/sdcard/Movies/next.mp4"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());

        // The first tap shows the controls, the second turns the screen.
        player.findViewById(R.id.video_overlay_rotate).performClick();
        player.findViewById(R.id.video_overlay_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
        assertEquals("Portrait", text(tap(0).getWindow().getDecorView(), R.id.tv_settings_screen_select));
    }

    /** "Resume playing: always from the start" plays a video with a saved position from its start. */
    @Test
    public void resumePlayingAlwaysFromTheStart() {
        AppSettings.getInstance().setPlayPosition("/sdcard/Movies/begun.mp4", 60_000);
        choose(R.id.layout_resume_play_videos, "Always from the start");
        play(video("/sdcard/Movies/begun.mp4"), video("/sdcard/Movies/after.mp4"));
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertTrue(PlayerManager.getInstance().getCurrentPosition() < 1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** With the double tap off, a double tap on the picture leaves the video playing. */
    @Test
    public void doubleTapOffLeavesThePlaybackAlone() {
        tap(R.id.double_tap_switch);
        VideoPlayActivity player = play(video("/sdcard/Movies/tapped.mp4"), video("/sdcard/Movies/other.mp4"));
        View picture = player.findViewById(R.id.surface_overlay_view);
        long time = SystemClock.uptimeMillis();
        for (long at : new long[]{time, time + 100}) {
            picture.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
            picture.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        assertTrue(PlayerManager.getInstance().isPlaying());
    }

    /** "Show the last played video": the videos page offers the video left in the player only while it is on. */
    @Test
    public void lastPlayedVideoIsOfferedWhileTheSettingIsOn() throws IOException {
        videos("Holiday Trip");
        VideoMainActivity main = main().get();
        rows(main, 1).getChildAt(0).performClick();
        leave(player(main));
        View offer = (View) main().get().findViewById(R.id.video_controller_title).getParent();
        assertEquals(View.VISIBLE, offer.getVisibility());

        tap(R.id.show_last_switch);
        offer = (View) main().get().findViewById(R.id.video_controller_title).getParent();
        assertEquals(View.GONE, offer.getVisibility());
    }

    /** "Mark the last played video": back from the player, its title takes the highlight colour until the mark is turned off. */
    @Test
    public void lastPlayedVideoIsMarked() throws IOException {
        videos("Alpha", "Beta");
        ActivityController<VideoMainActivity> main = main();
        RecyclerView list = rows(main.get(), 2);
        list.getChildAt(1).performClick();
        leave(player(main.get()));
        main.pause().resume();
        VideoMenusTest.layout(list);
        int highlight = ThemeManager.getInstance().getCurrentTheme().getHighlightColor();
        assertEquals(highlight, ((TextView) list.getChildAt(1).findViewById(R.id.video_item_title)).getCurrentTextColor());
        assertNotEquals(highlight, ((TextView) list.getChildAt(0).findViewById(R.id.video_item_title)).getCurrentTextColor());

        tap(R.id.mark_last_media_switch);
        VideoMenusTest.layout(list);
        assertNotEquals(highlight, ((TextView) list.getChildAt(1).findViewById(R.id.video_item_title)).getCurrentTextColor());
    }

    /** "Scroll to the last played video": the list opens at the video played last, far down. */
    @Test
    public void listScrollsToTheLastPlayedVideo() throws IOException {
        String[] names = new String[20];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.format("Clip %02d", i + 1);
        }
        videos(names);
        VideoMainActivity main = main().get();
        RecyclerView list = rows(main, 5);
        list.scrollToPosition(19);
        VideoMenusTest.layout(list);
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("Clip 20", text(last, R.id.video_item_title));
        last.performClick();
        leave(player(main));

        tap(R.id.scroll_last_media_switch);
        list = rows(main().get(), 5);
        assertEquals("Clip 20", text(list.getChildAt(list.getChildCount() - 1), R.id.video_item_title));
    }

    /** Unless subtitle settings are remembered, the player opens with the subtitle style's defaults. */
    @Test
    public void subtitleStyleIsNotKeptUnlessRemembered() {
        AppSettings.getInstance().setSubtitleTextColor(0xffffff00);
        AppSettings.getInstance().setSubtitleTextSize(30);
        tap(R.id.remember_subtitle_settings_switch);
        VideoPlayActivity player = play(video("/sdcard/Movies/subtitled.mp4"), video("/sdcard/Movies/other.mp4"));
        TextView subtitle = player.findViewById(R.id.player_subtitle_view);
        assertEquals(0xffffffff, subtitle.getCurrentTextColor());
        assertEquals(18 * player.getResources().getDisplayMetrics().scaledDensity, subtitle.getTextSize(), 0.5f);
    }

    /** With "Play the next video" off, the player closes when its video ends instead of playing the next one. */
    @Test
    public void nextVideoDoesNotFollowWhenAutoPlayIsOff() {
        tap(R.id.auto_play_switch);
        VideoPlayActivity player = play(video("/sdcard/Movies/first.mp4"), video("/sdcard/Movies/second.mp4"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20).plusSeconds(1));
        assertTrue(player.isFinishing());
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertEquals("/sdcard/Movies/first.mp4", PlayerManager.getInstance().getCurrentItem().getPath());
    }

    /** With "Resume as played or paused" off, a video left playing comes back paused. */
    @Test
    public void videoComesBackPausedUnlessResumeStatusIsOn() {
        tap(R.id.resume_status_switch);
        play(video("/sdcard/Movies/left.mp4"), video("/sdcard/Movies/other.mp4"));
        assertTrue(PlayerManager.getInstance().isPlaying());
        screens.get(screens.size() - 1).pause().resume();
        assertFalse(PlayerManager.getInstance().isPlaying());
    }

    /** "Recently played on the videos page": back from the player, the video's row tells how far it was watched. */
    @Test
    public void pageShowsHowFarTheVideosPlayedWereWatched() throws IOException {
        videos("Holiday Trip");
        ActivityController<VideoMainActivity> main = main();
        RecyclerView list = rows(main.get(), 1);
        list.getChildAt(0).performClick();
        VideoPlayActivity player = player(main.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        leave(player);
        main.pause().resume();
        VideoMenusTest.layout(list);
        assertEquals("20:00  25%", text(list.getChildAt(0), R.id.video_item_duration));

        tap(R.id.recent_play_on_page_switch);
        main.pause().resume();
        VideoMenusTest.layout(list);
        assertEquals("20:00", text(list.getChildAt(0), R.id.video_item_duration));
    }

    /** A new settings screen, with the view id (0: none) tapped. */
    private VideoSettingsActivity tap(int id) {
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
        if (id != 0) {
            settings.findViewById(id).performClick();
        }
        return settings;
    }

    /** Taps the settings row and picks label in the list it opens. */
    private void choose(int row, String label) {
        tap(row);
        ListView options = VideoMenusTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < options.getCount(); i++) {
            if (label.equals(options.getItemAtPosition(i))) {
                options.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** 20-minute videos of these names in the Movies folder that MediaStore serves. */
    private void videos(String... names) throws IOException {
        File movies = tmp.newFolder("Movies");
        for (String name : names) {
            String path = VideoMenusTest.write(new File(movies, name + ".mp4")).getAbsolutePath();
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_DURATION, "1200000");
            video(path);
        }
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
    }

    /** A 20-minute video the player can open. */
    private static MediaItem video(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1_200_000, 0));
        MediaItem item = new MediaItem();
        item.setPath(path);
        item.setTitle(new File(path).getName());
        item.setDuration(1_200_000);
        return item;
    }

    private ActivityController<VideoMainActivity> main() {
        return Robolectric.buildActivity(VideoMainActivity.class).setup();
    }

    /** Plays first the way the video lists do, with next after it, and returns the player screen. */
    private VideoPlayActivity play(MediaItem first, MediaItem next) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayOpener.doVideoItemClicked(list, Arrays.asList(first, next), first);
        return player(list);
    }

    /** The player screen that from started. */
    private VideoPlayActivity player(Activity from) {
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class,
                LockTest.next(from, VideoPlayActivity.class)).setup();
        screens.add(player);
        shadowOf(Looper.getMainLooper()).idle();
        return player.get();
    }

    /** Leaves the player by its back arrow (the first tap shows the controls). */
    private static void leave(VideoPlayActivity player) {
        player.findViewById(R.id.video_overlay_back).performClick();
        player.findViewById(R.id.video_overlay_back).performClick();
        assertTrue(player.isFinishing());
    }

    /** The list once it shows at least count rows. */
    private static RecyclerView rows(Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < 300 && list.getChildCount() < count; i++) {
            VideoMenusTest.layout(list);
        }
        assertTrue(list.getChildCount() >= count);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
