/*
 * Robolectric tests of two screens that put songs into a playlist: the queue screen's "add to"
 * flow, which makes a new playlist, and the add-music screen with its select-all checkbox. Before
 * each test, three generated songs in a temporary folder are scanned into the library. After each
 * test, the shared AudioController is released and the ShadowMediaPlayer static state is reset, so
 * no player state carries into the next test. Results are read back from MusicDataManager, not
 * from the screens.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.PlaylistSongsTest.dialog;
import static com.prisario.music.activity.PlaylistSongsTest.pause;
import static com.prisario.music.activity.PlaylistSongsTest.playlist;
import static com.prisario.music.activity.PlaylistSongsTest.tap;
import static com.prisario.music.activity.PlaylistSongsTest.titles;
import static com.prisario.music.activity.PlaylistSongsTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.prisario.music.entity.MusicSet;

import java.util.Arrays;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The other versions: ActivityAddToPlayList (queue screen's "add to") and ActivityAddMusic. */
@RunWith(RobolectricTestRunner.class)
public class AddToPlaylistOtherVersionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The process-wide data manager; tests read playlist contents from it directly.
     */
    private final MusicDataManager db = MusicDataManager.getInstance();

    @Before
    public void scan() throws Exception {
        Screens.songs(tmp.getRoot(), tmp.newFolder("Music"), "Alpha", "Beta", "Gamma");
        // The scan has to report exactly three songs, so a bad fixture fails here and not in a
        // later, less clear assertion.
        assertEquals(3, MusicUtil.scan(RuntimeEnvironment.getApplication(), null));
    }

    @After
    public void release() {
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void queueGoesIntoANewPlaylistMadeOnTheAddToScreen() {
        // The queue starts from index 0 with all songs, so the add-to screen has all three to
        // copy.
        AudioController.getInstance().playMusicList(db.getMusicList(MusicSet.ALL), 0);
        QueueListActivity queue = Robolectric.buildActivity(QueueListActivity.class).setup().get();
        Screens.idle(5);
        pause();
        ((Toolbar) queue.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add_song_to, 0);
        // Picks up the screen that the toolbar action started from the queue activity.
        ActivityAddToPlayList add = Screens.next(queue, ActivityAddToPlayList.class);
        ((Toolbar) add.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_new_playlist, 0);
        Screens.idle(2);
        DialogFragment dialog = dialog(add);
        // No name is typed, so OK keeps the dialog's default, which the next line expects to be
        // "New playlist 1".
        tap(dialog.getDialog().findViewById(R.id.dialog_button_ok));
        // The titles have to come back in queue order, Alpha, Beta, Gamma.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(db.getMusicList(playlist("New playlist 1"))));
    }

    @Test
    public void addMusicSelectsAllAndAddsThemToThePlaylist() {
        MusicSet mix = db.createSet("Mix");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the add-music screen aimed at the empty "Mix" playlist.
        ActivityAddMusic.start2(from, mix);
        ActivityAddMusic add = Screens.next(from, ActivityAddMusic.class);
        // Waits for the last song to show, so select-all acts on a fully loaded list.
        Screens.waitForText(add, "Gamma");
        tap(add.findViewById(R.id.main_info_checkbox));
        ((Toolbar) add.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_done, 0);
        // Done closes the screen; the playlist is checked only after it starts finishing.
        waitFor(add::isFinishing);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(db.getMusicList(mix)));
    }

    @Test
    public void addMusicSelectAllAfterOneSongCountsEachSongOnce() {
        MusicSet mix = db.createSet("Mix");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAddMusic.start2(from, mix);
        ActivityAddMusic add = Screens.next(from, ActivityAddMusic.class);
        // One song is selected by hand first, so select-all has to count Alpha once: three
        // selected, not four.
        Screens.tapText(add, "Alpha");
        tap(add.findViewById(R.id.main_info_checkbox));
        assertEquals("3 songs selected", ((Toolbar) add.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
