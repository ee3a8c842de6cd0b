/*
 * One flow over two folders, Jazz with one song and Rock with two. Hiding Rock through the add
 * screen drops the library from three songs to one, records one hidden-folder set and removes
 * Alpha from the still-open launcher. Unhiding Rock from its row on the hidden-folders list brings
 * the count back to three, clears the set and shows Alpha again. The launcher stays alive through
 * both steps, so the tests see its list react to each change.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.prisario.music.entity.MusicSet;

import java.io.File;

import app.audio.AudioController;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Hidden folders (the side menu's entry): add a folder to hide, its songs leave the library; unhide it. */
@RunWith(RobolectricTestRunner.class)
public class HiddenFoldersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The process-wide data manager, used to count songs and hidden sets.
     */
    private final MusicDataManager db = MusicDataManager.getInstance();

    @After
    public void release() {
        AudioController.getInstance().release();
    }

    @Test
    public void hideAFolderThenShowItAgain() throws Exception {
        Screens.songs(tmp.getRoot(), new File(tmp.getRoot(), "Music/Jazz"), "Gamma");
        Screens.songs(tmp.getRoot(), new File(tmp.getRoot(), "Music/Rock"), "Alpha", "Beta");
        Activity main = Screens.launch();
        Screens.waitForText(main, "Alpha");

        // The hidden-folders screen is built directly, not reached through the drawer.
        ActivityHiddenFolders hidden = Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get();
        Screens.tapText(hidden, hidden.getString(R.string.add_files));
        ActivityHiddenFoldersAdd add = Screens.next(hidden, ActivityHiddenFoldersAdd.class);
        // Picks the Rock folder on the add screen before confirming.
        Screens.tapText(add, "Rock");
        MenuTaps.pause();
        add.findViewById(R.id.button_confirm).performClick();
        assertTrue(MenuTaps.waitFor(add::isFinishing));
        // Three songs minus Rock's two leaves one, Gamma.
        assertEquals(1, db.getMusicCount(MusicSet.ALL));
        assertEquals(1, db.getMusicSets(MusicSet.HIDDEN_FOLDERS).size());
        // The library's open tab drops the hidden songs at once.
        assertTrue(MenuTaps.waitFor(() -> Screens.findText(main.getWindow().getDecorView(), "Alpha") == null));

        // A fresh hidden-folders screen, so its list includes the folder just hidden.
        hidden = Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get();
        // The select button on the Rock row unhides that folder.
        MenuTaps.rowButton(hidden.findViewById(R.id.recyclerview), "Rock", R.id.music_item_select);
        // Polled, since the count only has to reach three within the wait.
        assertTrue(MenuTaps.waitFor(() -> db.getMusicCount(MusicSet.ALL) == 3));
        assertEquals(0, db.getMusicSets(MusicSet.HIDDEN_FOLDERS).size());
        assertTrue(MenuTaps.waitFor(() -> Screens.findText(main.getWindow().getDecorView(), "Alpha") != null));
    }
}
