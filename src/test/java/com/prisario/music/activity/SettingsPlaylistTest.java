/*
 * Robolectric test of two playlist settings, plus the tap and list-pick helpers that other
 * settings tests reuse. It scans three seeded songs into the music database and adds them to a
 * playlist one at a time. Between additions it sets where added songs go, first the end and then
 * the start, and checks the resulting order. It then sets a 100-song limit and checks that a full
 * playlist refuses more.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.audio.MusicUtil;
import app.dialog.PlaylistTrackLimitDialog;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Playlist settings: where added songs go, and how many songs a playlist takes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPlaylistTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A tap a second after the last one (closer taps are dropped as double taps). */
    static void tap(View view) {
        // Moves the looper clock on a second first so the click is not dropped as the second half
        // of a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        Screens.idle(2);
    }

    /** Taps the row at position in the list dialog shown last. */
    static void pick(int position) {
        // Finds the list inside the latest dialog's view tree and clicks the row at that position,
        // as a user tap would.
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, position, 0);
        Screens.idle(2);
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree holds none.
     * For a view that is not a ViewGroup, the loop ends at once.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void addPositionAndTrackLimitShapeWhatPlaylistsTake() throws Exception {
        Screens.songs(tmp.getRoot(), tmp.newFolder("Music"), "Alpha", "Beta", "Gamma");
        // Scans directly rather than through a screen, so the database holds all three songs
        // before settings opens.
        MusicUtil.scan(RuntimeEnvironment.getApplication(), null);
        MusicDataManager db = MusicDataManager.getInstance();
        List<Music> all = db.getMusicList(MusicSet.ALL);
        MusicSet mix = db.createSet("Mix");
        db.addMusicToSet(Collections.singletonList(all.get(0)), mix);
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();

        View position = settings.findViewById(R.id.preference_playlist_add_position);
        tap(position);
        // Row 1 is the end position, as the label check confirms.
        pick(1);
        assertNotNull(Screens.findText(position, settings.getString(R.string.add_music_position_end)));
        db.addMusicToSet(Collections.singletonList(all.get(1)), mix);
        tap(position);
        pick(0);
        db.addMusicToSet(Collections.singletonList(all.get(2)), mix);
        // Alpha went in first, Beta at the end after it, then Gamma at the start, giving Gamma,
        // Alpha, Beta.
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), titles(db.getMusicList(mix)));

        // A limit of 100 songs: a playlist holding 100 takes no more.
        tap(settings.findViewById(R.id.preference_playlist_track_limit));
        // The limit dialog is a fragment, so its list is reached through the fragment's
        // AlertDialog. Row 1 is expected to be the 100-track choice, per the label check.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlaylistTrackLimitDialog) {
                ((AlertDialog) ((PlaylistTrackLimitDialog) f).getDialog()).getListView().performItemClick(null, 1, 0);
            }
        }
        Screens.idle(2);
        assertNotNull(Screens.findText(settings.findViewById(R.id.preference_playlist_track_limit), "100 tracks"));
        MusicSet big = db.createSet("Big");
        List<Music> many = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            // Ids 10000 to 10099 give 100 distinct songs, filling the playlist to the limit.
            many.add(new Music(10_000 + i));
        }
        assertTrue(db.addMusicToSet(many, big));
        // Once the playlist holds 100, adding the three scanned songs returns false.
        assertFalse(db.addMusicToSet(all, big));
    }

    private static List<String> titles(List<Music> list) {
        List<String> titles = new ArrayList<>();
        for (Music music : list) {
            titles.add(music.getTitle());
        }
        return titles;
    }
}
