/*
 * Robolectric tests of the launcher's tab pager: Albums at position 1, Folders at 3 and Playlists
 * at 4. The qualifier gives a tall 360 by 900 dp screen, so more rows fit at once. launchAtTab
 * launches the app, waits for the scanned "Beta" to appear, selects a tab and polls until the
 * tab's own child fragment shows the given text. Tests then read texts in order or tap rows, and
 * check grid mode, the screens opened, counts and the current song. After each test, the shared
 * controller is released and the player shadow is reset.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.audio.AudioController;
import app.audio.MusicUtil;
import app.dialog.builder.MusicPreferences;
import app.music.ui.MainFragment;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The launcher's Albums, Playlists and Folders tabs: what they list and what a tap opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class LibraryTabsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void release() {
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * position is the TabLayout index; text is looked for only inside the selected tab's fragment
     * view.
     */
    private Activity launchAtTab(int position, String text) throws Exception {
        Activity main = Screens.launch();
        Screens.waitForText(main, "Beta");
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // The text in the tab's own list: the mini player may show the same words.
        MainFragment tabs = (MainFragment) ((AppCompatActivity) main).getSupportFragmentManager()
                .findFragmentByTag(MainFragment.class.getSimpleName());
        // Both null checks are needed: right after select, the child fragment or its view may not
        // exist yet.
        PlaylistSongsTest.waitFor(() -> tabs.getCurrentChildFragment() != null && tabs.getCurrentChildFragment().getView() != null
                && Screens.findText(tabs.getCurrentChildFragment().getView(), text) != null);
        return main;
    }

    @Test
    public void albumsSwitchToGridAndAnAlbumShowsItsSongs() throws Exception {
        Screens.songs(tmp.getRoot(), tmp.newFolder("Music"), "Alpha", "Beta");
        // The album is named after its folder, "Music".
        Activity main = launchAtTab(1, "Music");
        MainFragment tabs = (MainFragment) ((AppCompatActivity) main).getSupportFragmentManager()
                .findFragmentByTag(MainFragment.class.getSimpleName());
        RecyclerView albums = tabs.getCurrentChildFragment().getView().findViewById(R.id.recyclerview);
        // The view-as toggle sits inside the album list itself.
        albums.findViewById(R.id.music_item_view_as).performClick();
        assertTrue(albums.getLayoutManager() instanceof GridLayoutManager);
        // The saved view-as preference for this list reads 1 once grid mode is on.
        assertEquals(1, MusicPreferences.getInstance().getViewAs(-5));

        // The search is scoped to the album list, so a "Music" text elsewhere on screen is not
        // tapped.
        Screens.tapText(main, albums, "Music");
        ActivityAlbumMusic album = Screens.next(main, ActivityAlbumMusic.class);
        List<String> texts = Screens.waitForText(album, "Beta");
        assertTrue(texts.toString(), texts.contains("Alpha") && texts.contains("Beta"));
    }

    @Test
    public void playlistsTabListsTheBuiltInListsThenTheUsersOnes() throws Exception {
        Screens.songs(tmp.getRoot(), tmp.newFolder("Music"), "Alpha", "Beta");
        MusicDataManager.getInstance().createSet("Mix");
        Activity main = launchAtTab(4, "Mix");
        List<String> texts = Screens.waitForText(main, "Mix");
        List<String> names = Arrays.asList("My favourite", "Recently added", "Most played", "Recently played", "Mix");
        int last = -1;
        // Each name has to appear after the one before it, starting from -1. For example, indexes
        // 0, 1, 2, 3, 5 pass; if "Mix" came before "Most played", its index would not exceed the
        // last one and the test would fail. A missing name gives -1 and fails as well.
        for (String name : names) {
            assertTrue(name + " after " + last + " in " + texts, texts.indexOf(name) > last);
            last = texts.indexOf(name);
        }
        Screens.tapText(main, "Recently added");
        // "Recently added" opens the album-style list, and the scanned songs should be in it.
        List<String> shown = Screens.waitForText(Screens.next(main, ActivityAlbumMusic.class), "Beta");
        assertTrue(shown.toString(), shown.contains("Alpha"));
    }

    @Test
    public void foldersTabCountsTheDirectoryAndTheHiddenFolders() throws Exception {
        Screens.songs(tmp.getRoot(), new File(tmp.getRoot(), "Music/Jazz"), "Gamma");
        Screens.songs(tmp.getRoot(), new File(tmp.getRoot(), "Music/Rock"), "Alpha", "Beta");
        // The scan runs before Rock is marked hidden, so its songs are in the data first.
        MusicUtil.scan(RuntimeEnvironment.getApplication(), null);
        MusicSet rock = new MusicSet(MusicSet.HIDDEN_FOLDERS);
        rock.setPath(new File(tmp.getRoot(), "Music/Rock").getAbsolutePath());
        // The hidden set is matched by its folder path.
        MusicDataManager.getInstance().setMusicSetHidden(rock, true);
        Activity main = launchAtTab(3, "Directory");
        List<String> texts = Screens.waitForText(main, "2 songs");
        // The text right after each label is its count. Directory shows all three songs, including
        // Rock's two hidden ones, and Hidden folders shows Rock's two.
        assertEquals("3 songs", texts.get(texts.indexOf("Directory") + 1));
        assertEquals("2 songs", texts.get(texts.indexOf("Hidden folders") + 1));
    }

    @Test
    public void directoryBrowsesToAFolderAndPlaysASong() throws Exception {
        // The songs go under external storage, so the directory browser can reach them from
        // "Internal storage".
        File music = new File(Environment.getExternalStorageDirectory(), "Songs");
        Screens.songs(Environment.getExternalStorageDirectory(), music, "Alpha", "Beta");
        Activity main = launchAtTab(3, "Directory");
        Screens.tapText(main, "Directory");
        ActivityMusicDirectory directory = Screens.next(main, ActivityMusicDirectory.class);
        Screens.tapText(directory, "Internal storage");
        Screens.tapText(directory, "Songs");
        // The browser lists the file by name with its extension; tapping it makes Beta the current
        // song.
        Screens.tapText(directory, "Beta.wav");
        assertEquals("Beta", AudioController.getInstance().getCurrentMusic().getTitle());
    }
}
