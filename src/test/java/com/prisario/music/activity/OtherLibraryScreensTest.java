/*
 * Checks ActivityLocal and ActivityPlaylist against the songs Alpha and Beta, scanned into the
 * library before each test: ActivityLocal lists them and saves its tab on pause, ActivityPlaylist
 * opens a list's songs, and a recreated ActivityPlaylist holds a single control bar.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import app.audio.MusicUtil;
import app.dialog.builder.MusicPreferences;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The other versions of the library screens: ActivityLocal, and ActivityPlaylist opening ActivityPlaylistMusic. */
@RunWith(RobolectricTestRunner.class)
public class OtherLibraryScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void scan() throws Exception {
        Screens.songs(tmp.getRoot(), tmp.newFolder("Music"), "Alpha", "Beta");
        // The scan fills the library before any screen is built, so lists show the songs on first
        // load.
        MusicUtil.scan(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void localLibraryListsSongsAndKeepsItsTab() {
        ActivityController<ActivityLocal> controller = Robolectric.buildActivity(ActivityLocal.class).setup();
        ActivityLocal local = controller.get();
        List<String> texts = Screens.waitForText(local, "Beta");
        assertTrue(texts.toString(), texts.contains("Alpha") && texts.contains("Beta"));
        ((ViewPager) local.findViewById(R.id.pager)).setCurrentItem(2);
        Screens.idle(3);
        controller.pause();
        assertEquals(2, MusicPreferences.getInstance().getLocalTabId());
    }

    @Test
    public void playlistScreenOpensAListWithItsSongs() {
        ActivityPlaylist playlists = Robolectric.buildActivity(ActivityPlaylist.class).setup().get();
        // Recently added opens ActivityPlaylistMusic, whose texts include both the songs and the
        // list's title.
        Screens.tapText(playlists, "Recently added");
        List<String> texts = Screens.waitForText(Screens.next(playlists, ActivityPlaylistMusic.class), "Beta");
        assertTrue(texts.toString(), texts.contains("Alpha") && texts.contains("Recently added"));
    }

    @Test
    public void playlistScreenKeepsOneControlBarWhenRecreated() {
        ActivityController<ActivityPlaylist> controller = Robolectric.buildActivity(ActivityPlaylist.class).setup();
        Screens.idle(2);
        // recreate destroys and rebuilds the activity; the control container must still hold one
        // child, not one from each creation.
        controller.recreate();
        Screens.idle(2);
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.main_control_container)).getChildCount());
    }
}
