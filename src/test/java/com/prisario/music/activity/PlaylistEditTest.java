/*
 * Tests ActivityPlaylistEdit, reached from the Playlists tab's manage popup. It starts from three
 * scanned songs, with Alpha and Beta in "Mix" and Gamma in "Old". One test renames then deletes
 * playlists, the other plays one playlist then enqueues another. The checks read MusicDataManager
 * and AudioController directly. Tapping, pausing, dialog lookup, waiting and title sorting come
 * from PlaylistSongsTest's static helpers. The Config qualifiers fix the screen size for every
 * run.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.PlaylistSongsTest.dialog;
import static com.prisario.music.activity.PlaylistSongsTest.pause;
import static com.prisario.music.activity.PlaylistSongsTest.playlist;
import static com.prisario.music.activity.PlaylistSongsTest.tap;
import static com.prisario.music.activity.PlaylistSongsTest.titles;
import static com.prisario.music.activity.PlaylistSongsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.AudioController;
import app.audio.MusicUtil;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** ActivityPlaylistEdit, opened by the Playlists tab's manage menu (Select): rename, delete, play, enqueue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class PlaylistEditTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The shared MusicDataManager singleton, used both to set up playlists and to check results.
     */
    private final MusicDataManager db = MusicDataManager.getInstance();
    private ActivityPlaylistEdit edit;

    @Before
    public void openPlaylistEdit() throws Exception {
        Screens.songs(tmp.getRoot(), tmp.newFolder("Music"), "Alpha", "Beta", "Gamma");
        // The scan must find exactly the three songs before any playlist is built from them.
        assertEquals(3, MusicUtil.scan(RuntimeEnvironment.getApplication(), null));
        db.addMusicToSet(songs("Alpha", "Beta"), db.createSet("Mix"));
        db.addMusicToSet(songs("Gamma"), db.createSet("Old"));
        Activity main = Screens.launch();
        Screens.waitForText(main, "Beta");
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        Screens.waitForText(main, "Old");
        // The manage button exists only after the tab's content is inflated, so its presence is
        // awaited before the tap.
        PlaylistSongsTest.waitFor(() -> main.findViewById(R.id.playlist_manage) != null);
        tap(main.findViewById(R.id.playlist_manage));
        popupItem("Select");
        // Screens.next takes the activity that main started and returns it as
        // ActivityPlaylistEdit.
        edit = Screens.next(main, ActivityPlaylistEdit.class);
        Screens.waitForText(edit, "Old");
    }

    @After
    public void release() {
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void renamesOnePlaylistThenDeletesTwo() {
        Screens.tapText(edit, "Mix");
        tap(edit.findViewById(R.id.main_info_more));
        popupItem("Rename");
        DialogFragment dialog = dialog(edit);
        EditText name = dialog.getDialog().findViewById(R.id.new_playlist_edittext);
        // The rename dialog opens filled with the current name.
        assertEquals("Mix", name.getText().toString());
        name.setText("Party");
        tap(dialog.getDialog().findViewById(R.id.dialog_button_ok));
        assertNull(playlist("Mix"));
        // Renaming keeps the playlist's songs: "Party" holds what "Mix" held.
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(db.getMusicList(playlist("Party"))));
        assertTrue(Screens.waitForText(edit, "Party").contains("Party"));

        // Waits 600 ms of looper time, so the next tap is not dropped as a repeat.
        pause();
        Screens.tapText(edit, "Old");
        tap(edit.findViewById(R.id.main_info_delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive));
        // The title follows once the deletion, done off the main thread, is posted back.
        String noneSelected = edit.getString(R.string.playlists_selected, 0);
        androidx.appcompat.widget.Toolbar toolbar = edit.findViewById(R.id.toolbar);
        // Party is still selected after the rename, so tapping Old makes two selections and the
        // delete removes both. The toolbar then shows the zero-selected title.
        waitFor(() -> playlist("Party") == null && playlist("Old") == null && noneSelected.equals(toolbar.getTitle().toString()));
        assertNull(playlist("Party"));
        assertNull(playlist("Old"));
        assertEquals(noneSelected, toolbar.getTitle().toString());
    }

    @Test
    public void playsOnePlaylistThenEnqueuesAnother() {
        Screens.tapText(edit, "Mix");
        tap(edit.findViewById(R.id.main_info_play));
        // Play replaces the queue with the playlist's two songs and starts one of them.
        waitFor(() -> AudioController.getInstance().getMusicList(false).size() == 2);
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(AudioController.getInstance().getMusicList(false)));
        assertNotNull(AudioController.getInstance().getCurrentMusic());

        // Play cleared the selection: only Old is picked now.
        pause();
        Screens.tapText(edit, "Old");
        tap(edit.findViewById(R.id.main_info_enqueue));
        waitFor(() -> AudioController.getInstance().getMusicList(false).size() == 3);
        // titles sorts, so this checks which songs are queued, not their order: enqueue added
        // Gamma to the two already there.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(AudioController.getInstance().getMusicList(false)));
    }

    /** Taps the row of the open popup menu that says text. */
    private static void popupItem(String text) {
        pause();
        // The latest popup window's content is a ListView. Each row is built with getView and a
        // null convertView, so its text can be searched.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (Screens.findText(row, text) != null) {
                // Clicks the row with its position as the id. If no row matches, the loop ends and
                // the AssertionError below is thrown.
                menu.performItemClick(row, i, i);
                Screens.idle(2);
                return;
            }
        }
        throw new AssertionError("no " + text + " in the popup");
    }

    /**
     * Keeps the database's order and silently skips names that match no song.
     */
    private List<Music> songs(String... names) {
        List<Music> out = new ArrayList<>();
        for (Music music : db.getMusicList(MusicSet.ALL)) {
            if (Arrays.asList(names).contains(music.getTitle())) {
                out.add(music);
            }
        }
        return out;
    }
}
