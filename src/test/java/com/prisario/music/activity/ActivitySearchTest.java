/*
 * Drives the search screen under Robolectric against three scanned WAV files titled Alpha, Beta
 * and Gamma Ray. Setup writes the files into a temporary Music folder and scans it through the
 * MediaStoreStandIn provider. openSearch then launches ActivitySearch through its start method
 * from a plain host activity and pumps the main looper. The type helper finds the SearchView in
 * the toolbar and sets its text, and idle pairs a short real sleep with draining the main looper
 * so results posted from other threads arrive. tearDown releases the shared AudioController and
 * resets ShadowMediaPlayer so playback and media info do not carry into the next test.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.AppManager;
import com.lb.library.web.SimpleWebView;
import com.prisario.music.view.SearchView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.audio.MusicUtil;
import app.music.ui.SearchFragment;
import app.music.ui.SongListFragment;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The search screen: typing filters the Songs tab, a tap plays; the YouTube row opens the web search. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySearchTest {
    /**
     * A fresh folder per test; its root is handed to MediaStoreStandIn, so each scan sees only the
     * three files written here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Plain host activity, used only to capture the Intent that ActivitySearch.start fires.
     */
    private Activity from;

    @Before
    public void scanFolder() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The AppManager singleton is given the test application before the scan and before any
        // screen is built.
        AppManager.getInstance().attach(app);
        File folder = tmp.newFolder("Music");
        writeWav(new File(folder, "a.wav"), "Alpha");
        writeWav(new File(folder, "b.wav"), "Beta");
        writeWav(new File(folder, "c.wav"), "Gamma Ray");
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        // The scan must report 3, one per written WAV; with fewer, the one-row filter check below
        // would prove nothing.
        assertEquals(3, MusicUtil.scan(app, null));
        // setup() takes the host through create, start and resume, so it can start activities.
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void typedQueryFiltersSongsTabAndATapPlays() {
        ActivitySearch activity = openSearch();
        // The query is upper case while the title is "Gamma Ray", so the test expects matching to
        // ignore case and to exclude Alpha and Beta.
        type(activity, "GAM");
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(6, tabs.getTabCount());
        // Selecting tab 1 brings up the page that songsList then finds by its fragment type.
        tabs.getTabAt(1).select();
        RecyclerView songs = songsList(activity);
        List<View> rows = new ArrayList<>();
        // Results arrive asynchronously, so this polls up to 200 rounds (about 2 s of 10 ms sleeps
        // plus looper drains) and stops as soon as exactly one song row is bound.
        for (int i = 0; i < 200 && rows.size() != 1; i++) {
            idle();
            rows = resultRows(songs);
        }
        assertEquals(1, rows.size());
        assertEquals("Gamma Ray", ((TextView) rows.get(0).findViewById(R.id.search_item_title)).getText().toString());
        // The row click should hand the song to AudioController; one more idle lets the posted
        // playback work run before the current song is read.
        rows.get(0).performClick();
        idle();
        assertEquals("Gamma Ray", AudioController.getInstance().getCurrentMusic().getTitle());
    }

    @Test
    public void youtubeRowSearchesTheQueryOnTheWeb() {
        ActivitySearch activity = openSearch();
        // With no text typed, the web search row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.item_youtube).getVisibility());
        type(activity, "Gamma Ray");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_youtube).getVisibility());
        activity.findViewById(R.id.item_youtube).performClick();
        // Under Robolectric the click only records the Intent, so the test builds
        // ActivityYoutubeMusic from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityYoutubeMusic.class.getName(), intent.getComponent().getClassName());
        ActivityYoutubeMusic web = Robolectric.buildActivity(ActivityYoutubeMusic.class, intent).setup().get();
        SimpleWebView webView = web.findViewById(R.id.lrc_web_view);
        // The space in the query must be encoded as %20 in the loaded search URL.
        assertEquals("https://m.youtube.com/results?search_query=Gamma%20Ray",
                shadowOf(webView.getWebView()).getLastLoadedUrl());
    }

    /**
     * Launches the screen as the app does, by calling start on the host and replaying the captured
     * Intent, then runs 50 idle rounds (about 0.5 s of sleeps) so fragments and loading posted at
     * start can finish.
     */
    private ActivitySearch openSearch() {
        ActivitySearch.start(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivitySearch activity = Robolectric.buildActivity(ActivitySearch.class, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            idle();
        }
        return activity;
    }

    /** Types into the search field that SearchFragment put in its toolbar. */
    private static void type(Activity activity, String text) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Only the first SearchView child is used; the idle after setText lets the text-change
            // handling run before the caller reads results.
            if (toolbar.getChildAt(i) instanceof SearchView) {
                EditText edit = ((SearchView) toolbar.getChildAt(i)).getEditText();
                edit.setText(text);
                idle();
                return;
            }
        }
        throw new AssertionError("no search field in the toolbar");
    }

    private static RecyclerView songsList(FragmentActivity activity) {
        // SearchFragment is found by its simple class name used as tag; its child fragment manager
        // holds the tab pages, and the first SongListFragment among them is returned.
        Fragment search = activity.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getSimpleName());
        for (Fragment page : search.getChildFragmentManager().getFragments()) {
            if (page instanceof SongListFragment) {
                return page.getView().findViewById(R.id.search_recycler_view);
            }
        }
        throw new AssertionError("no Songs page");
    }

    /** Rows that show a song (the section header row has no item title). */
    private static List<View> resultRows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.search_item_title) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static void idle() {
        try {
            // The 10 ms real sleep gives background threads time to post to the main looper before
            // it is drained.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 4 s of silent 8 kHz 16-bit mono WAV with an INAM tag (64 KB, above the size minimum). */
    private static void writeWav(File file, String title) throws IOException {
        // Registers 4000 ms of media info for the file's path with ShadowMediaPlayer, so playing
        // the song can be prepared; without it the shadow player has nothing for that path.
        TestSongs.writeWav(file, title, 4);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
    }
}
