/*
 * Robolectric tests that drive the main screen's side menu into the settings and scan screens.
 * They then check the results through shared singletons: the hidden-folders preference and its
 * menu entry, and the song list in the music database after each scan. Each test seeds songs under
 * a temporary folder before launching. The audio controller is released after each test so player
 * state does not carry over.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PreferenceItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.dialog.builder.MusicPreferences;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Folder settings reached from the side menu: hidden folders entry, and the short-song filter of a rescan. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFolderTest {
    /**
     * A fresh temporary directory per test; songs are written under it before the main screen
     * launches.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void release() {
        // AudioController is a process-wide singleton, so it is released here to keep one test's
        // playback out of the next.
        AudioController.getInstance().release();
    }

    /**
     * Opens the drawer and lets frames run so the menu entries are laid out and clickable before a
     * test taps them.
     */
    private static Activity launchWithDrawer() throws Exception {
        Activity main = Screens.launch();
        ((MainActivity) main).openDrawer();
        Screens.frames(main);
        return main;
    }

    @Test
    public void hiddenFoldersRowShowsItsStateAndHidesTheMenuEntry() throws Exception {
        Screens.songs(tmp.getRoot(), tmp.newFolder("Music"), "Alpha");
        Activity main = launchWithDrawer();
        View entry = main.findViewById(R.id.slidingmenu_hidden_folders);
        assertEquals(View.VISIBLE, entry.getVisibility());
        main.findViewById(R.id.slidingmenu_setting).performClick();
        Screens.idle(2);
        ActivitySetting settings = Screens.next(main, ActivitySetting.class);

        // The entry is shown, so the row starts ticked; one tap hides it.
        PreferenceItemView row = settings.findViewById(R.id.preference_show_hidden_folders);
        assertTrue(row.isSelected());
        row.performClick();
        Screens.idle(2);
        // The tap is stored under show_hidden_folders, and the entry, looked up on the main screen
        // before settings opened, is hidden without a relaunch.
        assertFalse(MusicPreferences.getInstance().getBoolean("show_hidden_folders", true));
        assertEquals(View.GONE, entry.getVisibility());
    }

    @Test
    public void durationFilterDropsShortSongsOnTheNextScan() throws Exception {
        File folder = tmp.newFolder("Music");
        Screens.songs(tmp.getRoot(), folder, "Short");
        // A 61-second file beside the seeded Short song; the filtered scan below keeps it while
        // dropping Short.
        TestSongs.writeWav(new File(folder, "Long.wav"), "Long", 61);
        Activity main = launchWithDrawer();
        main.findViewById(R.id.slidingmenu_scan).performClick();
        Screens.idle(2);
        ScanMusicActivity scan = Screens.next(main, ScanMusicActivity.class);
        // Waits until the result text carries the count 2, the scan_result format filled with the
        // number of songs found.
        Screens.waitForText(scan, scan.getString(R.string.scan_result, 2));
        assertEquals("[Long, Short]", titles());

        // Ticks the ignore-duration box, then starts a second scan; the library is rebuilt, so the
        // count falls from 2 to 1.
        scan.findViewById(R.id.scan_ignore_duration).performClick();
        scan.findViewById(R.id.scan_start).performClick();
        Screens.waitForText(scan, scan.getString(R.string.scan_result, 1));
        assertEquals("[Long]", titles());
    }

    /**
     * Titles of every song in the library, sorted so the check does not depend on database order,
     * e.g. [Long, Short].
     */
    private static String titles() {
        List<String> titles = new ArrayList<>();
        for (Music music : MusicDataManager.getInstance().getMusicList(MusicSet.ALL)) {
            titles.add(music.getTitle());
        }
        java.util.Collections.sort(titles);
        return titles.toString();
    }
}
