package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.ItemTouchCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.audio.AudioController;
import app.audio.MusicUtil;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;
import media.MediaStoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Batch edit (ActivityEdit): two songs picked, then "Add to" a playlist or "Remove" them. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEditTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * All tests share the library singleton through this field.
     */
    private final MusicDataManager db = MusicDataManager.getInstance();

    @Before
    public void scanFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        File dir = tmp.newFolder("Music");
        for (String title : new String[]{"Alpha", "Beta", "Gamma"}) {
            writeWav(new File(dir, title + ".wav"), title);
        }
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        // The scan must report all three files before any test runs.
        assertEquals(3, MusicUtil.scan(app, null));
    }

    @After
    public void tearDown() {
        AudioController.getInstance().release();
    }

    @Test
    public void twoSelectedSongsAreAddedToAPlaylist() {
        MusicSet mix = db.createSet("Mix");
        ActivityEdit edit = open(new MusicSet(MusicSet.ALL));
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        list.getChildAt(0).performClick();
        // Rows 0 and 2 turn out to be Alpha and Gamma. The titles are sorted before comparing, so
        // only which songs were added matters, not their order.
        list.getChildAt(2).performClick();
        menuButton(edit, R.string.add_to).performClick();

        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(ActivityPlaylistSelect.class.getName(), next.getComponent().getClassName());
        ActivityPlaylistSelect select = Robolectric.buildActivity(ActivityPlaylistSelect.class, next).setup().get();
        RecyclerView playlists = select.findViewById(R.id.recyclerview);
        // Playlists load asynchronously; more than one row means the built-in list and "Mix" are
        // both present.
        waitFor(() -> playlists.getChildCount() > 1);
        // The built-in list has the Playlists tab's name.
        assertTrue(Screens.findText(playlists, "My favourite") != null);
        for (int i = 0; i < playlists.getChildCount(); i++) {
            TextView title = playlists.getChildAt(i).findViewById(R.id.music_item_title);
            // contentEquals is used because getText returns a CharSequence.
            if (title != null && "Mix".contentEquals(title.getText())) {
                playlists.getChildAt(i).performClick();
            }
        }
        select.findViewById(R.id.add_to_list).performClick();
        // The picker finishes once the songs have been added.
        waitFor(select::isFinishing);
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles(db.getMusicList(mix)));
    }

    @Test
    public void removeTakesTwoSongsOutOfTheList() {
        // All three scanned songs are put in favourites.
        db.addToFavorite(db.getMusicList(MusicSet.ALL), 1);
        ActivityEdit edit = open(new MusicSet(MusicSet.FAVOURITE));
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertEquals(2, edit.getSelectedMusics().size());
        menuButton(edit, R.string.remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Keeps the last DialogFragment found, which is the remove confirmation.
        DialogFragment dialog = null;
        for (Fragment f : edit.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                dialog = (DialogFragment) f;
            }
        }
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // Remove takes the two songs out of favourites only; the library still has all three.
        waitFor(() -> db.getMusicList(new MusicSet(MusicSet.FAVOURITE)).size() == 1);
        assertEquals(3, db.getMusicList(MusicSet.ALL).size());
        // The removed rows leave the open screen.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aDraggedSongKeepsItsNewPlaceWhenTheRowsAreDrawnAgain() {
        MusicSet mix = db.createSet("Mix");
        db.addMusicsToSets(db.getMusicList(MusicSet.ALL), Collections.singletonList(mix));
        ActivityEdit edit = open(mix);
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        String second = rowTitle(list, 1);
        // onMove moves the first row to the second position directly, without a real touch
        // gesture.
        new ItemTouchCallback(null).onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        // Select all draws every row again.
        edit.findViewById(R.id.main_info_selectall).performClick();
        // Raw ints here are measure specs in UNSPECIFIED mode; the layout pass rebinds the rows.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        assertEquals(second, rowTitle(list, 0));
    }

    /**
     * findViewHolderForAdapterPosition only finds rows that are laid out.
     */
    private static String rowTitle(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.music_item_title)).getText().toString();
    }

    /**
     * The set is passed under the "set" extra. The screen is returned only after at least two rows
     * exist, because the tests click rows 0 and 1 or 0 and 2.
     */
    private ActivityEdit open(MusicSet set) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class);
        intent.putExtra("set", set);
        ActivityController<ActivityEdit> controller = Robolectric.buildActivity(ActivityEdit.class, intent).setup();
        ActivityEdit edit = controller.get();
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() >= 2);
        return edit;
    }

    /** The bottom bar button whose label is the given text. */
    private static View menuButton(ActivityEdit edit, int title) {
        ViewGroup bar = edit.findViewById(R.id.music_edit_layout);
        for (int i = 0; i < bar.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) bar.getChildAt(i);
            if (edit.getString(title).contentEquals(((TextView) item.getChildAt(1)).getText())) {
                return item;
            }
        }
        throw new AssertionError("no button " + edit.getString(title));
    }

    /**
     * Idles and sleeps 20 ms up to 200 times (about 4 s), then idles once more before the assert
     * so the final state is checked. An interrupt becomes an AssertionError, so callers need not
     * declare it.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sorts titles in natural order, so the check ignores the order in which the database returns
     * songs.
     */
    private static List<String> titles(List<Music> list) {
        List<String> titles = new ArrayList<>();
        for (Music music : list) {
            titles.add(music.getTitle());
        }
        titles.sort(null);
        return titles;
    }

    /** 4 s of silent 8 kHz 16-bit mono WAV with an INAM (title) tag. */
    private static void writeWav(File file, String title) throws IOException {
        // Each song lasts 4 s.
        TestSongs.writeWav(file, title, 4);
    }
}
