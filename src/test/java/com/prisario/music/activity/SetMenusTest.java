/*
 * Drives the set menus end to end on a launched app. Most tests use launchAtTab to write Alpha,
 * Beta and Gamma into a Music folder, launch the app and switch to a tab, then tap through dialogs
 * and popups with the MenuTaps helpers. Results are checked in the MusicDataManager library, in
 * the AudioController queue or on screen. The fixed qualifiers give every test the same tall
 * screen for its lists. Each test ends by releasing the player singleton and the media shadow's
 * static state.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.audio.MusicUtil;
import app.music.ui.MainFragment;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The set menus of the launcher's tabs (SetMenuDialog), a set screen's popup (MusicSetPopup), its sort (SetSortDialog), the edit screen's More (ItemMenuPopup). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class SetMenusTest {
    /**
     * A new root per test; each test creates its own folders under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The library singleton, read directly to check what each menu changed.
     */
    private final MusicDataManager db = MusicDataManager.getInstance();

    /**
     * Clears the queue and current song that menus like Play leave in the player singleton.
     */
    @After
    public void release() {
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * Waits for Gamma so the library is loaded before the tab is selected. It then waits until the
     * text is in the tab's own list, since the mini player may show the same words. The app is
     * returned on that tab.
     */
    private AppCompatActivity launchAtTab(int position, String text) throws Exception {
        // newFolder throws if the folder already exists, so tests that add folders before this
        // call use other names.
        Screens.songs(tmp.getRoot(), tmp.newFolder("Music"), "Alpha", "Beta", "Gamma");
        AppCompatActivity main = (AppCompatActivity) Screens.launch();
        Screens.waitForText(main, "Gamma");
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // The text in the tab's own list: the mini player may show the same words.
        assertTrue(MenuTaps.waitFor(() -> list(main) != null && Screens.findText(list(main), text) != null));
        return main;
    }

    /**
     * Null while MainFragment has no current page or the page has no view yet; callers' wait
     * lambdas check for that.
     */
    private static View list(AppCompatActivity main) {
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
        View page = tabs.getCurrentChildFragment() == null ? null : tabs.getCurrentChildFragment().getView();
        return page == null ? null : page.findViewById(R.id.recyclerview);
    }

    @Test
    public void albumMenuPlaysAndQueuesTheAlbum() throws Exception {
        AppCompatActivity main = launchAtTab(1, "Music");
        MenuTaps.rowButton(list(main), "Music", R.id.music_item_menu);
        MenuTaps.inDialog(main, main.getString(R.string.operation_play));
        assertTrue(MenuTaps.waitFor(() -> "Alpha".equals(AudioController.getInstance().getCurrentMusic().getTitle())));
        // Play on the album menu queues its three songs and starts the first.
        assertEquals(List.of("Alpha", "Beta", "Gamma"), queue());
        MenuTaps.rowButton(list(main), "Music", R.id.music_item_menu);
        MenuTaps.inDialog(main, main.getString(R.string.add_to_queue));
        // Add to queue appends the same three songs, so the queue doubles to 6.
        assertTrue(MenuTaps.waitFor(() -> queue().size() == 6));
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Alpha", "Beta", "Gamma"), queue());
    }

    @Test
    public void folderMenuHidesTheFolderAndItsSongsLeaveTheQueue() throws Exception {
        AppCompatActivity main = launchAtTab(3, "Music");
        // Queues every song first, so the check below proves hiding the folder removes its songs
        // from the queue.
        AudioController.getInstance().playMusicSetAt(new MusicSet(MusicSet.ALL), 0);
        Screens.idle(2);
        MenuTaps.rowButton(list(main), "Music", R.id.music_item_menu);
        MenuTaps.inDialog(main, main.getString(R.string.hide_folder));
        // Every song is in the hidden folder, so the library count drops to 0 and the queue
        // empties.
        assertTrue(MenuTaps.waitFor(() -> db.getMusicCount(MusicSet.ALL) == 0 && queue().isEmpty()));
        // The folder is recorded as the only hidden folder.
        assertEquals(1, db.getMusicSets(MusicSet.HIDDEN_FOLDERS).size());
    }

    @Test
    public void playlistMenuRenamesThePlaylist() throws Exception {
        // With no titles this writes no song, but it attaches AppManager before createSet runs.
        Screens.songs(tmp.getRoot(), tmp.newFolder("Other"));
        db.createSet("Mix");
        AppCompatActivity main = launchAtTab(4, "Mix");
        MenuTaps.rowButton(list(main), "Mix", R.id.music_item_menu);
        MenuTaps.inDialog(main, main.getString(R.string.rename_playlist));
        // The rename dialog that the menu item opened.
        View dialog = MenuTaps.dialog(main).getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.new_playlist_edittext)).setText("Road");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        // Mix is the only playlist, so index 0 is it.
        assertTrue(MenuTaps.waitFor(() -> "Road".equals(db.getPlaylists(false).get(0).getName())));
        Screens.waitForText(main, "Road");
    }

    @Test
    public void albumRenamedFromItsScreenRenamesItsSongs() throws Exception {
        AppCompatActivity main = launchAtTab(1, "Music");
        Screens.tapText(main, list(main), "Music");
        // Tapping the album row opens ActivityAlbumMusic for that album.
        ActivityAlbumMusic screen = Screens.next(main, ActivityAlbumMusic.class);
        Screens.waitForText(screen, "Gamma");
        MenuTaps.pause();
        screen.findViewById(R.id.menu_more).performClick();
        MenuTaps.inPopup(screen.getString(R.string.rename));
        View dialog = MenuTaps.dialog(screen).getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.new_playlist_edittext)).setText("Shoreline");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        // All three songs share the album, so the first one's new album name shows the rename
        // reached the songs.
        assertTrue(MenuTaps.waitFor(() -> "Shoreline".equals(db.getMusicList(MusicSet.ALL).get(0).getAlbum())));
        // The open screen still lists the songs, and the tab shows the new name.
        Screens.waitForText(screen, "Gamma");
        // Checked inside the screen's own list, not anywhere in its window.
        assertTrue(Screens.findText(screen.findViewById(R.id.recyclerview), "Gamma") != null);
        assertTrue(MenuTaps.waitFor(() -> Screens.findText(list(main), "Shoreline") != null));
    }

    @Test
    public void playlistPopupQueuesItAndItsSortDialogReordersIt() throws Exception {
        Screens.songs(tmp.getRoot(), tmp.newFolder("Other"));
        MusicSet mix = db.createSet("Mix");
        AppCompatActivity main = launchAtTab(4, "Mix");
        // Filled after launch but before the playlist is opened, so its screen lists all three
        // songs.
        db.addMusicToSet(db.getMusicList(MusicSet.ALL), mix);
        Screens.tapText(main, list(main), "Mix");
        ActivityAlbumMusic screen = Screens.next(main, ActivityAlbumMusic.class);
        Screens.waitForText(screen, "Gamma");
        MenuTaps.pause();
        screen.findViewById(R.id.menu_more).performClick();
        MenuTaps.inPopup(screen.getString(R.string.add_to_queue));
        // Add to queue from the popup queues the playlist's three songs.
        assertTrue(MenuTaps.waitFor(() -> queue().size() == 3));

        MenuTaps.pause();
        screen.findViewById(R.id.sort).performClick();
        Screens.idle(2);
        MenuTaps.inDialog(screen, screen.getString(R.string.sort_title_reverse));
        // Reverse sort rewrites the stored playlist order, so Gamma becomes first.
        assertTrue(MenuTaps.waitFor(() -> "Gamma".equals(db.getMusicList(mix).get(0).getTitle())));
        assertEquals(List.of("Gamma", "Beta", "Alpha"), titles(db.getMusicList(mix)));
    }

    @Test
    public void tracksSortByFolderPutsTheSongsInFolderOrder() throws Exception {
        // Aa comes before Music, so sorting by folder puts Zeta above Alpha even though it sorts
        // last by title.
        Screens.songs(tmp.getRoot(), tmp.newFolder("Aa"), "Zeta");
        AppCompatActivity main = launchAtTab(0, "Zeta");
        MenuTaps.pause();
        list(main).findViewById(R.id.sort).performClick();
        Screens.idle(2);
        MenuTaps.inDialog(main, main.getString(R.string.sort_folder));
        // Compares the positions of the shown rows.
        assertTrue(MenuTaps.waitFor(() -> row(main, "Zeta") < row(main, "Alpha")));
    }

    @Test
    public void reverseInTheAddSongsScreensSortFlipsTheOrderBackOnASecondTap() throws Exception {
        Screens.songs(tmp.getRoot(), tmp.newFolder("Music"), "Alpha", "Beta", "Gamma");
        // scan returns how many songs it found, 3 here.
        assertEquals(3, MusicUtil.scan(RuntimeEnvironment.getApplication(), null));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the add-songs screen for a new playlist named Mix.
        ActivityMusicSelect.start(from, db.createSet("Mix"));
        ActivityMusicSelect select = Screens.next(from, ActivityMusicSelect.class);
        Screens.waitForText(select, "Gamma");
        Toolbar bar = select.findViewById(R.id.toolbar);

        MenuTaps.pause();
        // Fires the toolbar's sort item as if it were tapped.
        bar.getMenu().performIdentifierAction(R.id.menu_sort, 0);
        Screens.idle(2);
        MenuTaps.inDialog(select, select.getString(R.string.sort_reverse));
        // The order the add-songs screen lists the songs in.
        assertEquals(List.of("Gamma", "Beta", "Alpha"), titles(db.getMusicList(new MusicSet(MusicSet.ALL), true)));
        // A second reverse restores the original order.
        MenuTaps.pause();
        bar.getMenu().performIdentifierAction(R.id.menu_sort, 0);
        Screens.idle(2);
        MenuTaps.inDialog(select, select.getString(R.string.sort_reverse));
        assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(db.getMusicList(new MusicSet(MusicSet.ALL), true)));
    }

    /** The position among the list's shown rows of the row saying text. */
    private static int row(AppCompatActivity main, String text) {
        // Searches each row's whole subtree; returns -1 when no shown row has the text.
        ViewGroup rows = (ViewGroup) list(main);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Screens.findText(rows.getChildAt(i), text) != null) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void editScreensMoreMenuHidesTheSelectedSong() throws Exception {
        AppCompatActivity main = launchAtTab(0, "Gamma");
        View beta = Screens.findText(list(main), "Beta");
        // The text view itself is not long-clickable; the loop climbs to the row that is.
        while (!beta.isLongClickable()) {
            beta = (View) beta.getParent();
        }
        beta.performLongClick();
        // A long press opens ActivityEdit with that song already selected.
        ActivityEdit edit = Screens.next(main, ActivityEdit.class);
        Screens.waitForText(edit, "Gamma");
        assertEquals(1, edit.getSelectedMusics().size());
        Screens.tapText(edit, edit.findViewById(R.id.music_edit_layout), edit.getString(R.string.more));
        MenuTaps.inPopup(edit.getString(R.string.hide_music));
        // Hiding Beta leaves 2 of the 3 songs in the library.
        assertTrue(MenuTaps.waitFor(() -> db.getMusicCount(MusicSet.ALL) == 2));
        // Beta moves to the hidden music set.
        assertEquals(List.of("Beta"), titles(db.getMusicList(MusicSet.HIDDEN_MUSIC)));
        // The hidden row leaves the open edit screen.
        assertTrue(MenuTaps.waitFor(() -> Screens.findText(edit.findViewById(R.id.recyclerview), "Beta") == null));
    }

    private static List<String> queue() {
        // The queue's titles in order.
        return titles(AudioController.getInstance().getMusicList(false));
    }

    private static List<String> titles(List<Music> list) {
        // Titles in the list's order, so assertions compare order as well as content.
        List<String> titles = new ArrayList<>();
        for (Music music : list) {
            titles.add(music.getTitle());
        }
        return titles;
    }
}
