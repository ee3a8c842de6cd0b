/*
 * Robolectric tests that open the per-song menu from the main screen's song list and from the
 * queue screen, then tap its entries. They check the effects on the play queue, the favourites and
 * playlists in the music database, the files on disk, and the screens that open. Each test seeds
 * three songs, launches the main screen and taps Alpha so the queue holds all three. After each
 * test the audio controller and the shadow media player's static state are released. A tall screen
 * qualifier is set for the whole class.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The song menus: MusicMenuDialog on the launcher's song list, MusicMenuDialog2 on the queue screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class SongMenusTest {
    /**
     * Holds the seeded Music folder; the delete test checks that a file in it is still there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void release() {
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * Tapping Alpha plays the list from its start; the assert pins the queue every test builds on.
     */
    private AppCompatActivity launchAndPlayAlpha() throws Exception {
        Screens.songs(tmp.getRoot(), tmp.newFolder("Music"), "Alpha", "Beta", "Gamma");
        AppCompatActivity main = (AppCompatActivity) Screens.launch();
        // Waits for the last title so the whole list has loaded before a row is tapped.
        Screens.waitForText(main, "Gamma");
        Screens.tapText(main, songList(main), "Alpha");
        Screens.idle(3);
        assertEquals(List.of("Alpha", "Beta", "Gamma"), queue());
        return main;
    }

    private static View songList(AppCompatActivity main) {
        // The song list sits in the tab fragment's current child, found through the class-name
        // tag.
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
        return tabs.getCurrentChildFragment().getView().findViewById(R.id.recyclerview);
    }

    private static List<String> queue() {
        List<String> titles = new ArrayList<>();
        // Titles of the controller's current list, in its order, for comparing queue contents.
        for (Music music : AudioController.getInstance().getMusicList(false)) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    @Test
    public void songMenuQueuesFavouritesSharesAndShowsDetails() throws Exception {
        AppCompatActivity main = launchAndPlayAlpha();
        MenuTaps.rowButton(songList(main), "Gamma", R.id.music_item_menu);
        MenuTaps.inDialog(main, main.getString(R.string.play_next));
        MenuTaps.rowButton(songList(main), "Beta", R.id.music_item_menu);
        MenuTaps.inDialog(main, main.getString(R.string.add_to_queue));
        // Play next puts Gamma right after the playing Alpha: Alpha, Gamma, Beta, Gamma. Add to
        // queue then appends Beta, giving Alpha, Gamma, Beta, Gamma, Beta.
        assertEquals(List.of("Alpha", "Gamma", "Beta", "Gamma", "Beta"), queue());

        MenuTaps.rowButton(songList(main), "Beta", R.id.music_item_menu);
        // The favourite and share buttons sit in the dialog's own window, so they are reached
        // through its decor view.
        View dialog = MenuTaps.dialog(main).getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.bottom_music_favorite).performClick();
        assertEquals(List.of("Beta"), titles(MusicDataManager.getInstance().getMusicList(new MusicSet(MusicSet.FAVOURITE))));
        dialog.findViewById(R.id.bottom_music_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Music beta = MusicDataManager.getInstance().getMusicList(new MusicSet(MusicSet.FAVOURITE)).get(0);
        // The shared stream is Beta's content URI under the external audio collection, built from
        // its music id.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, beta.getMusicId()),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        MenuTaps.inDialog(main, main.getString(R.string.details));
        View details = MenuTaps.dialog(main).getView();
        assertEquals("Beta", text(details, R.id.music_edit_name));
        assertTrue(text(details, R.id.tv_music_detail_path).endsWith("/Music/Beta.wav"));
        // The details show the seeded file's length as minutes and seconds.
        assertEquals("00:04", text(details, R.id.tv_music_detail_duration));
    }

    @Test
    public void songMenuAddsTheSongToAPlaylist() throws Exception {
        AppCompatActivity main = launchAndPlayAlpha();
        MusicSet mix = MusicDataManager.getInstance().createSet("Mix");
        MenuTaps.rowButton(songList(main), "Beta", R.id.music_item_menu);
        MenuTaps.inDialog(main, main.getString(R.string.add_to_list));
        ActivityPlaylistSelect select = Screens.next(main, ActivityPlaylistSelect.class);
        Screens.tapText(select, "Mix");
        select.findViewById(R.id.add_to_list).performClick();
        // Polls until the playlist holds one song before reading its titles.
        assertTrue(MenuTaps.waitFor(() -> MusicDataManager.getInstance().getMusicList(mix).size() == 1));
        assertEquals(List.of("Beta"), titles(MusicDataManager.getInstance().getMusicList(mix)));
    }

    @Test
    public void deleteFromDeviceWithoutTheBoxKeepsTheFileAsRecentlyRemoved() throws Exception {
        AppCompatActivity main = launchAndPlayAlpha();
        MenuTaps.rowButton(songList(main), "Beta", R.id.music_item_menu);
        MenuTaps.inDialog(main, main.getString(R.string.delete_from_device));
        // The extra layout holds the box for deleting the file itself; the test leaves it
        // unticked.
        assertEquals(View.VISIBLE, MenuTaps.dialog(main).getView().findViewById(R.id.dialog_commen_extra_layout).getVisibility());
        MenuTaps.inDialog(main, main.getString(R.string.delete));
        assertTrue(MenuTaps.waitFor(() -> Screens.findText(songList(main), "Beta") == null));
        assertEquals(List.of("Alpha", "Gamma"), queue());
        // With the box unticked the file stays on disk, although the song has left both the list
        // and the queue.
        assertTrue(new File(tmp.getRoot(), "Music/Beta.wav").exists());
        // The removed song is expected on the recently removed screen.
        ActivityDeletedMusic removed = Robolectric.buildActivity(ActivityDeletedMusic.class).setup().get();
        assertTrue(Screens.waitForText(removed, "Beta").contains("Beta"));
    }

    @Test
    public void queueMenuRemovesTheSongAndOpensItsAlbum() throws Exception {
        AppCompatActivity main = launchAndPlayAlpha();
        AppCompatActivity queue = Robolectric.buildActivity(ActivityPlayQueue.class).setup().get();
        View rows = queue.findViewById(R.id.recyclerview);
        MenuTaps.rowButton(rows, "Beta", R.id.music_item_menu);
        MenuTaps.inDialog(queue, queue.getString(R.string.remove_from_queue_2));
        assertEquals(List.of("Alpha", "Gamma"), queue());

        MenuTaps.rowButton(rows, "Gamma", R.id.music_item_menu);
        MenuTaps.inDialog(queue, queue.getString(R.string.go_to_album));
        // Waits until the album screen has been started before building it from the recorded
        // intent.
        assertTrue(MenuTaps.waitFor(() -> shadowOf(queue).peekNextStartedActivity() != null));
        List<String> texts = Screens.waitForText(Screens.next(queue, ActivityAlbumMusic.class), "Gamma");
        // The album screen lists Alpha beside Gamma and shows Music, the name of the seeded
        // folder.
        assertTrue(texts.toString(), texts.contains("Music") && texts.contains("Alpha"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> titles(List<Music> list) {
        List<String> titles = new ArrayList<>();
        for (Music music : list) {
            titles.add(music.getTitle());
        }
        return titles;
    }
}
