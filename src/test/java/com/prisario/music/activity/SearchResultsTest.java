/*
 * Checks the search screen's results for "jazz" against a library built to match it once in every
 * kind of set. The Jazz Hits folder holds two songs, and Rock holds "Jazz Odyssey" plus an mp3
 * whose ID3v1 tag gives the artist "Jazz Messengers". A playlist "Jazz Nights" is created after
 * the scan. One test walks the All tab's grouped rows: it folds a group, follows a "more" link,
 * opens an album and plays a song. The other selects each set tab in turn and opens its single
 * result. tearDown clears the shared player state.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.AudioController;
import app.audio.MusicUtil;
import app.music.ui.MusicSetListFragment;
import app.music.ui.MusicTabFragment;
import app.music.ui.SearchFragment;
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
import org.robolectric.shadows.util.DataSource;

/** Search "jazz": the All tab groups every kind of result; the set tabs list their sets and open one. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {
    /**
     * Each test gets its own root, which holds the songs and serves as the folder shown in
     * results.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void scan() throws IOException {
        // Both calls use the same root, so MediaStoreStandIn serves both folders.
        Screens.songs(tmp.getRoot(), new File(tmp.getRoot(), "Jazz Hits"), "Blue Train", "So What");
        Screens.songs(tmp.getRoot(), new File(tmp.getRoot(), "Rock"), "Jazz Odyssey");
        // The title "Moanin" and the album "Hard Bop" do not match "jazz", so this file shows up
        // only through its artist.
        writeMp3(new File(tmp.getRoot(), "Rock/moanin.mp3"), "Moanin", "Jazz Messengers", "Hard Bop");
        // Runs once every file is written, so the mp3 is scanned too.
        MusicUtil.scan(RuntimeEnvironment.getApplication(), null);
        // Created after the scan; this playlist is the search's single playlist result.
        MusicDataManager.getInstance().createSet("Jazz Nights");
    }

    @After
    public void tearDown() {
        // The song-row tap starts playback in the AudioController singleton, which must not carry
        // into the next test.
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void allTabGroupsResultsAndEachRowLeadsOn() {
        ActivitySearch activity = openSearchFor("jazz");
        RecyclerView list = page(activity, 0);
        // Ten rows: five group headers, each counting one match, and under each its single item.
        assertEquals(Arrays.asList("Songs (1)", "Jazz Odyssey", "Albums (1)", "Jazz Hits", "Artists (1)", "Jazz Messengers",
                "Folders (1)", tmp.getRoot() + "/Jazz Hits", "Playlists (1)", "Jazz Nights"), waitForRows(list, 10));

        // The header folds its group; its "more" goes to the group's own tab.
        row(list, "Songs (1)").performClick();
        // With Songs folded its item disappears, leaving 9 rows with the Albums header right below
        // it.
        assertEquals("Albums (1)", waitForRows(list, 9).get(1));
        // "More" on the Artists header must switch the pager to tab 3, the artists tab.
        row(list, "Artists (1)").findViewById(R.id.search_group_more).performClick();
        Screens.idle(2);
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition());

        // An album row opens the album; a song row plays it.
        row(list, "Songs (1)").performClick();
        // The previous tap unfolded Songs again, so all 10 rows return before rows are tapped.
        waitForRows(list, 10);
        row(list, "Jazz Hits").performClick();
        // The album row opens ActivityAlbumMusic with the Jazz Hits set.
        assertEquals("Jazz Hits", openedSet(activity).getName());
        row(list, "Jazz Odyssey").performClick();
        Screens.idle(3);
        // A song row starts playback of that song in the controller.
        assertEquals("Jazz Odyssey", AudioController.getInstance().getCurrentMusic().getTitle());
    }

    @Test
    public void setTabsListTheirSetsAndATapOpensIt() {
        ActivitySearch activity = openSearchFor("jazz");
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tabs 2 to 5 are albums, artists, folders and playlists; index tab - 2 picks each tab's
        // expected name.
        String[] expected = {"Jazz Hits", "Jazz Messengers", tmp.getRoot() + "/Jazz Hits", "Jazz Nights"};
        // 0 marks the playlist tab, whose id is not checked.
        int[] types = {MusicSet.ALBUM, MusicSet.ARTIST, MusicSet.FOLDER, 0};
        for (int tab = 2; tab <= 5; tab++) {
            tabs.getTabAt(tab).select();
            // Selecting alone does not build the page; idling lets ViewPager2 create it.
            Screens.idle(2);
            RecyclerView list = page(activity, tab);
            // Each set tab lists just one set.
            assertEquals(Arrays.asList(expected[tab - 2]), waitForRows(list, 1));
            row(list, expected[tab - 2]).performClick();
            MusicSet set = openedSet(activity);
            assertEquals(expected[tab - 2], set.getName());
            if (types[tab - 2] != 0) {
                // For album, artist and folder the opened set's id must equal that kind's MusicSet
                // constant.
                assertEquals(types[tab - 2], set.getId());
            }
        }
    }

    /**
     * Starts ActivitySearch from a blank host and idles 20 rounds so it settles. It then types the
     * query into the SearchView found among the toolbar's direct children and idles twice so
     * results arrive.
     */
    private ActivitySearch openSearchFor(String query) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySearch.start(from);
        ActivitySearch activity = Screens.next(from, ActivitySearch.class);
        Screens.idle(20);
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof SearchView) {
                ((SearchView) toolbar.getChildAt(i)).getEditText().setText(query);
            }
        }
        Screens.idle(2);
        return activity;
    }

    private static MusicSet openedSet(Activity activity) {
        // Each call consumes the next started intent, so every tap that opens a set needs one
        // call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAlbumMusic.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("KEY_MUSIC_SET");
    }

    /** The list of the search page of that tab (ViewPager2 tags its pages "f" + position). */
    private static RecyclerView page(ActivitySearch activity, int tab) {
        // SearchFragment is found by its simple class name as a tag.
        Fragment search = activity.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getSimpleName());
        Fragment page = search.getChildFragmentManager().findFragmentByTag("f" + tab);
        // Tab 0 is the grouped All page; every other search tab is a set list.
        assertEquals(tab == 0 ? MusicTabFragment.class : MusicSetListFragment.class, page.getClass());
        return page.getView().findViewById(R.id.search_recycler_view);
    }

    /** Idles until the list shows count rows; returns their texts (header or item title). */
    private static List<String> waitForRows(RecyclerView list, int count) {
        // Tries up to 200 rounds, each one idle round with a 20 ms sleep. The last texts are
        // returned even if the count was never reached, so the caller's assertion shows what was
        // there.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            Screens.idle(1);
            // A fixed 480 by 1600 size lets all ten rows of the All tab be laid out as children.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            texts.clear();
            for (int c = 0; c < list.getChildCount(); c++) {
                texts.add(text(list.getChildAt(c)));
            }
            if (texts.size() == count) {
                break;
            }
        }
        return texts;
    }

    private static String text(View row) {
        TextView title = row.findViewById(R.id.search_item_title);
        // Item rows have a title view and header rows a group title; a row with neither would fail
        // here.
        return (title != null ? title : (TextView) row.findViewById(R.id.search_group_title)).getText().toString();
    }

    /** The first row showing text (after the current one when the text repeats it is never needed). */
    private static View row(RecyclerView list, String text) {
        // Scans only laid-out children and returns the first match, throwing if no row shows the
        // text.
        for (int c = 0; c < list.getChildCount(); c++) {
            if (text(list.getChildAt(c)).equals(text)) {
                return list.getChildAt(c);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A 64 KB mp3 of silence frames' size with an ID3v1 tag (title, artist, album). */
    private static void writeMp3(File file, String title, String artist, String album) throws IOException {
        // An ID3v1 tag is the file's last 128 bytes: "TAG", then 30-byte title, artist and album
        // fields at offsets 3, 33 and 63. Bytes left unset stay zero.
        byte[] tag = new byte[128];
        System.arraycopy("TAG".getBytes(StandardCharsets.US_ASCII), 0, tag, 0, 3);
        String[] fields = {title, artist, album};
        for (int i = 0; i < 3; i++) {
            byte[] b = fields[i].getBytes(StandardCharsets.US_ASCII);
            // For i = 1 the artist lands at 3 + 30 = 33; each field must be at most 30 ASCII bytes
            // to stay in its slot.
            System.arraycopy(b, 0, tag, 3 + 30 * i, b.length);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 64 KB of zero bytes put the file above the 50 KB minimum scan size, so it is not
            // filtered out.
            out.write(new byte[64 * 1024]);
            out.write(tag);
        }
        // Registers a 4000 ms duration so the player can prepare this file too.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
    }
}
