/*
 * Works the album edit screen over two albums built in a temporary folder: Jazz holding Delta, and
 * Music holding Alpha and Beta. The setup opens the launcher, switches to the second tab, taps its
 * edit button and waits for ActivityMusicSetEdit to list Jazz. Each test then selects albums by
 * tapping their names and drives the play, enqueue or add button, checking the controller's queue
 * or the new playlist's songs. Each tap on an album name follows pause, so it counts as a separate
 * tap.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.PlaylistSongsTest.dialog;
import static com.prisario.music.activity.PlaylistSongsTest.pause;
import static com.prisario.music.activity.PlaylistSongsTest.tap;
import static com.prisario.music.activity.PlaylistSongsTest.titles;
import static com.prisario.music.activity.PlaylistSongsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.Arrays;

import app.audio.AudioController;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Albums picked in ActivityMusicSetEdit (the Albums tab's edit button): play, enqueue, add to a new playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class MusicSetEditTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityMusicSetEdit edit;

    @Before
    public void openAlbumsEdit() throws Exception {
        File jazz = tmp.newFolder("Jazz");
        // Delta is written to the Jazz folder and registered with the shadow player as 4000 ms
        // long, so it can be enqueued.
        TestSongs.writeWav(new File(jazz, "Delta.wav"), "Delta", 4);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(jazz, "Delta.wav").getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        Screens.songs(tmp.getRoot(), tmp.newFolder("Music"), "Alpha", "Beta");
        Activity main = Screens.launch();
        Screens.waitForText(main, "Beta");
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Screens.waitForText(main, "Jazz");
        // The edit button only exists once the tab's page is built, so it is awaited before the
        // tap.
        PlaylistSongsTest.waitFor(() -> main.findViewById(R.id.music_item_edit) != null);
        tap(main.findViewById(R.id.music_item_edit));
        // Screens.next returns the activity the launcher started, here the edit screen.
        edit = Screens.next(main, ActivityMusicSetEdit.class);
        Screens.waitForText(edit, "Jazz");
    }

    @After
    public void release() {
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void playsOneAlbumThenEnqueuesAnother() {
        pause();
        Screens.tapText(edit, "Music");
        tap(edit.findViewById(R.id.main_info_play));
        // Selecting Music and pressing play replaces the queue with its two songs, Alpha then
        // Beta.
        waitFor(() -> AudioController.getInstance().getMusicList(false).size() == 2);
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(AudioController.getInstance().getMusicList(false)));

        pause();
        // A second tap on Music clears its selection, so with only Jazz selected, enqueue appends
        // Delta alone and the queue reaches three songs.
        Screens.tapText(edit, "Music");
        pause();
        Screens.tapText(edit, "Jazz");
        tap(edit.findViewById(R.id.main_info_enqueue));
        waitFor(() -> AudioController.getInstance().getMusicList(false).size() == 3);
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta"), titles(AudioController.getInstance().getMusicList(false)));
    }

    @Test
    public void addsAnAlbumToAPlaylistCreatedInThePicker() {
        pause();
        Screens.tapText(edit, "Music");
        tap(edit.findViewById(R.id.main_info_add));
        ActivityPlaylistSelect select = Screens.next(edit, ActivityPlaylistSelect.class);
        RecyclerView lists = select.findViewById(R.id.recyclerview);
        // More than one row means the lists have loaded; the first row opens the dialog whose OK
        // creates New playlist 1.
        waitFor(() -> lists.getChildCount() > 1);
        tap(lists.getChildAt(0));
        DialogFragment dialog = dialog(select);
        tap(dialog.getDialog().findViewById(R.id.dialog_button_ok));
        tap(select.findViewById(R.id.add_to_list));
        // add_to_list adds the selected album to the new list and finishes the picker.
        waitFor(select::isFinishing);
        MusicSet created = PlaylistSongsTest.playlist("New playlist 1");
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(MusicDataManager.getInstance().getMusicList(created)));

        // The picker's OK clears the selection on the edit screen.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent,
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // Robolectric does not pass the picker's result back by itself, so it is handed to the
        // edit screen by hand above; after that the title shows 0 items selected.
        assertEquals(edit.getString(R.string.items_selected, 0), ((Toolbar) edit.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
