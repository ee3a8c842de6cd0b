/*
 * Tests the Playlists tab's manage popup and SortPopup. The tests first set up two songs and some
 * empty playlists, then open the tab. The backup test works on one shared scenario: it backs up
 * while "Mix" (with songs) and "Empty" exist, removes empty lists, deletes Mix, then restores from
 * the backup. Each step waits on MenuTaps.waitFor, because the work finishes after the tap
 * returns. The sort test checks the order getPlaylists returns after each sort choice.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;
import popup.SortPopup;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Playlists tab's manage menu (PlaylistManagePopup): back up, delete empty lists, restore (RecoveryListDialog); SortPopup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class PlaylistManageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final MusicDataManager db = MusicDataManager.getInstance();

    @After
    public void release() {
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * Waiting for the last name means every playlist passed in has been listed before any menu is
     * used.
     */
    private AppCompatActivity playlistsTab(String... playlists) throws Exception {
        Screens.songs(tmp.getRoot(), tmp.newFolder("Music"), "Alpha", "Beta");
        for (String name : playlists) {
            db.createSet(name);
        }
        AppCompatActivity main = (AppCompatActivity) Screens.launch();
        Screens.waitForText(main, "Beta");
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        Screens.waitForText(main, playlists[playlists.length - 1]);
        return main;
    }

    /**
     * Pauses before clicking, so the manage button accepts the click, then picks the popup row
     * whose text is the string item.
     */
    private static void manage(AppCompatActivity main, int item) {
        MenuTaps.pause();
        main.findViewById(R.id.playlist_manage).performClick();
        MenuTaps.inPopup(main.getString(item));
    }

    @Test
    public void backupDeleteEmptyAndRestore() throws Exception {
        AppCompatActivity main = playlistsTab("Mix", "Empty");
        // Relies on the list's first entry being "Mix", the first one created.
        MusicSet mix = db.getPlaylists(false).get(0);
        db.addMusicToSet(db.getMusicList(MusicSet.ALL), mix);
        manage(main, R.string.list_backup);
        File dir = new File(Environment.getExternalStorageDirectory(), "MusicPlayer/PlaylistBackup");
        // The backup writes exactly one file into this folder under external storage.
        assertTrue(MenuTaps.waitFor(() -> dir.list() != null && dir.list().length == 1));

        manage(main, R.string.list_delete_empty);
        // Only "Empty" had no songs, so only "Mix" remains.
        assertTrue(MenuTaps.waitFor(() -> names(db.getPlaylists(false)).equals(List.of("Mix"))));

        db.deletePlaylist(mix);
        manage(main, R.string.list_recovery);
        ViewGroup rows = MenuTaps.dialog(main).getView().findViewById(R.id.recovery_recycler_view);
        assertTrue(MenuTaps.waitFor(() -> rows.getChildCount() == 1));
        rows.getChildAt(0).performClick();
        // The backup was taken while both lists existed, so restoring from its single row brings
        // back two playlists.
        assertTrue(MenuTaps.waitFor(() -> db.getPlaylists(false).size() == 2));
        MusicSet restored = db.getPlaylists(false).get(0);
        assertEquals("Mix", restored.getName());
        // Restored songs are compared as sorted titles.
        assertEquals(List.of("Alpha", "Beta"), titles(db.getMusicList(restored)));
    }

    /** No menu opens SortPopup any more (the manage menu leaves out its sort item): shown on the tab's manage button. */
    @Test
    public void sortPopupOrdersThePlaylists() throws Exception {
        AppCompatActivity main = playlistsTab("Beta list", "Alpha list", "Gamma list");
        View anchor = main.findViewById(R.id.playlist_manage);
        new SortPopup((BaseActivity) main, 1, true).show(anchor);
        MenuTaps.inPopup(main.getString(R.string.sort_title_reverse));
        // A reverse title sort puts Gamma before Beta before Alpha.
        assertEquals(List.of("Gamma list", "Beta list", "Alpha list"), names(db.getPlaylists(false)));
        new SortPopup((BaseActivity) main, 1, true).show(anchor);
        MenuTaps.inPopup(main.getString(R.string.sort_default));
        // Default order goes back to creation order: Beta list, Alpha list, Gamma list.
        assertEquals(List.of("Beta list", "Alpha list", "Gamma list"), names(db.getPlaylists(false)));
    }

    private static List<String> names(List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        for (MusicSet set : sets) {
            names.add(set.getName());
        }
        return names;
    }

    /**
     * Sorted, so the comparison ignores the order in which songs are stored.
     */
    private static List<String> titles(List<Music> list) {
        List<String> titles = new ArrayList<>();
        for (Music music : list) {
            titles.add(music.getTitle());
        }
        titles.sort(null);
        return titles;
    }
}
