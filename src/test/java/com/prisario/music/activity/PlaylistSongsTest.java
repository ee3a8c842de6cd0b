/*
 * Tests making a playlist from the Playlists tab and filling it through ActivityMusicSelect. In
 * the first test, the user searches, then taps. In the second, the user adds a whole folder with
 * select-all. Both tests end by comparing the playlist's stored songs as sorted titles. The class
 * also provides the static tap, pause, dialog, waitFor, playlist and titles helpers that
 * PlaylistEditTest imports. These all drive the shared main looper, so taps must stay more than
 * 500 ms apart.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.audio.AudioController;
import app.audio.MusicUtil;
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
import org.robolectric.shadows.ShadowView;

/** A new playlist (NewPlaylistDialog from the Playlists tab) filled with songs picked in ActivityMusicSelect. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class PlaylistSongsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The shared MusicDataManager singleton; playlists are created and checked through it.
     */
    private final MusicDataManager db = MusicDataManager.getInstance();

    @After
    public void release() {
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void newPlaylistGetsSongsPickedBySearchAndTap() throws Exception {
        Screens.songs(tmp.getRoot(), tmp.newFolder("Music"), "Alpha", "Beta", "Gamma");
        Activity main = Screens.launch();
        Screens.waitForText(main, "Beta");
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        Screens.waitForText(main, "Recently played");
        waitFor(() -> main.findViewById(R.id.playlist_new) != null);

        tap(main.findViewById(R.id.playlist_new));
        Screens.idle(2);
        DialogFragment dialog = dialog((AppCompatActivity) main);
        EditText name = dialog.getDialog().findViewById(R.id.new_playlist_edittext);
        // The new-playlist dialog proposes "New playlist 1" here, since no playlist was created
        // before it.
        assertEquals("New playlist 1", name.getText().toString());
        name.setText("Road");
        tap(dialog.getDialog().findViewById(R.id.dialog_button_ok));
        MusicSet road = playlist("Road");
        assertNotNull(road);

        // The empty playlist's screen offers to add songs.
        pause();
        Screens.tapText(main, "Road");
        ActivityAlbumMusic album = Screens.next(main, ActivityAlbumMusic.class);
        // An empty playlist shows an empty-state button instead of songs; the wait needs that
        // button to be both present and shown.
        waitFor(() -> album.findViewById(R.id.empty_button) != null && album.findViewById(R.id.empty_button).isShown());
        tap(album.findViewById(R.id.empty_button));
        ActivityMusicSelect select = Screens.next(album, ActivityMusicSelect.class);
        Screens.waitForText(select, "Gamma");

        EditText search = select.findViewById(R.id.search_edit_text);
        // Upper-case "GAM" still matches "Gamma", leaving a single row.
        search.setText("GAM");
        Screens.idle(2);
        RecyclerView list = select.findViewById(R.id.recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
        pause();
        Screens.tapText(select, list, "Gamma");
        // Clearing the search brings back every song. Gamma stays picked, so the confirm adds both
        // Gamma and Alpha.
        tap(select.findViewById(R.id.search_edit_clear));
        pause();
        Screens.tapText(select, list, "Alpha");
        tap(select.findViewById(R.id.button_confirm));
        waitFor(select::isFinishing);
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles(db.getMusicList(road)));
    }

    @Test
    public void folderModeAddsAFolderWithSelectAllKeepingSongsAlreadyInTheList() throws Exception {
        File jazz = tmp.newFolder("Jazz");
        TestSongs.writeWav(new File(jazz, "Delta.wav"), "Delta", 4);
        Screens.songs(tmp.getRoot(), tmp.newFolder("Rock"), "Alpha", "Beta");
        // Three songs: Delta in the Jazz folder, and Alpha and Beta in Rock.
        assertEquals(3, MusicUtil.scan(RuntimeEnvironment.getApplication(), null));
        MusicSet mix = db.createSet("Mix");
        db.addMusicToSet(songs("Alpha"), mix);

        // The playlist's screen, its toolbar's add button.
        Activity from = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        // Looks up the stored playlist that equals mix and passes that to the screen.
        ActivityAlbumMusic.start(from, db.getPlaylists(false).get(db.getPlaylists(false).indexOf(mix)));
        ActivityAlbumMusic album = Screens.next(from, ActivityAlbumMusic.class);
        Screens.waitForText(album, "Alpha");
        Toolbar bar = album.findViewById(R.id.toolbar);
        assertTrue(bar.getMenu().findItem(R.id.menu_add).isVisible());
        pause();
        bar.getMenu().performIdentifierAction(R.id.menu_add, 0);
        ActivityMusicSelect select = Screens.next(album, ActivityMusicSelect.class);
        Screens.waitForText(select, "Beta");

        ((Toolbar) select.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_switch, 0);
        pause();
        Screens.tapText(select, "Rock");
        Screens.waitForText(select, "Beta");
        tap(select.findViewById(R.id.main_info_selectall));
        tap(select.findViewById(R.id.button_confirm));
        waitFor(select::isFinishing);
        // Alpha was already in Mix and appears once, so selecting all of Rock added only Beta.
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(db.getMusicList(mix)));
    }

    private List<Music> songs(String... names) {
        List<Music> out = new ArrayList<>();
        for (Music music : db.getMusicList(MusicSet.ALL)) {
            if (Arrays.asList(names).contains(music.getTitle())) {
                out.add(music);
            }
        }
        return out;
    }

    /**
     * Returns the first playlist with this exact name, or null when none matches.
     */
    static MusicSet playlist(String name) {
        for (MusicSet set : MusicDataManager.getInstance().getPlaylists(false)) {
            if (name.equals(set.getName())) {
                return set;
            }
        }
        return null;
    }

    /** A user's tap: the view must be shown and enabled; taps come more than ClickGuard's 500 ms apart. */
    static void tap(android.view.View view) {
        // The 600 ms pause keeps taps over the 500 ms guard even when taps follow each other.
        pause();
        ShadowView.clickOn(view);
        Screens.idle(2);
    }

    static void pause() {
        // Advances only the main looper's clock by 600 ms; no real time passes.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    /**
     * Returns the first fragment that is a DialogFragment and still has its Dialog. A dismissed
     * one is skipped; if none is found, the helper fails.
     */
    static DialogFragment dialog(AppCompatActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no dialog shown");
    }

    /**
     * Up to 200 rounds of Screens.idle(1), then asserts the condition. Unlike
     * PlayerLyricPageTest's waitFor, this fails the test when time runs out.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Screens.idle(1);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sorted, so callers compare sets of songs regardless of stored or queue order.
     */
    static List<String> titles(List<Music> list) {
        List<String> titles = new ArrayList<>();
        for (Music music : list) {
            titles.add(music.getTitle());
        }
        titles.sort(null);
        return titles;
    }
}
