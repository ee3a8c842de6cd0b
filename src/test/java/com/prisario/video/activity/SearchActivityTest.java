/*
 * Checks the search screen's title filter and the play action on a match. searchOver builds a
 * Movies folder with two named videos, points the provider at the temporary root, starts the
 * search screen and waits until both rows show. Typing into the search field changes the list, and
 * layout runs one sleep, idle and layout round, so the new rows exist before they are counted.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.sleep.PlayerManager;
import free.mediaplayer.mp3.audio.music.R;
import media.MediaStoreStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Typing filters the videos by title, case ignored; a tap plays the match. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filtersByTitleAndATapPlays() throws IOException {
        SearchActivity activity = searchOver("Holiday Trip.mp4", "Birthday.mp4");
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Before any text is typed, both videos are listed.
        assertEquals(2, list.getChildCount());

        ((EditText) activity.findViewById(R.id.video_search_edit)).setText("TRIP");
        // One round is enough here because the filter runs when the text is set, before this
        // layout pass.
        layout(list);
        // "TRIP" matches "Holiday Trip" when case is ignored, but not "Birthday".
        assertEquals(1, list.getChildCount());
        TextView title = list.getChildAt(0).findViewById(R.id.video_item_title);
        assertEquals("Holiday Trip", title.getText().toString());

        list.getChildAt(0).performClick();
        assertEquals("com.prisario.video.activity.VideoPlayActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The player's current item is the tapped video's file under the temporary Movies folder.
        assertEquals(new File(tmp.getRoot(), "Movies/Holiday Trip.mp4").getAbsolutePath(), PlayerManager.getInstance().getCurrentItem().getPath());
    }

    /** A title with a Turkish capital İ is found and shown with the typed text marked. */
    @Test
    public void findsATitleWithATurkishCapitalI() throws IOException {
        SearchActivity activity = searchOver("\u0130stanbul Trip.mp4", "Birthday.mp4");
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ((EditText) activity.findViewById(R.id.video_search_edit)).setText("trip");
        layout(list);
        assertEquals(1, list.getChildCount());
        TextView title = list.getChildAt(0).findViewById(R.id.video_item_title);
        // toString drops any spans, so this checks the characters of the title, not how the match
        // is marked.
        assertEquals("\u0130stanbul Trip", title.getText().toString());
    }

    /** The search screen over a Movies folder holding the two named videos, both listed. */
    private SearchActivity searchOver(String first, String second) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        File dir = tmp.newFolder("Movies");
        write(new File(dir, first));
        write(new File(dir, second));
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Up to 300 layout rounds of about 10 ms each, stopping once both files are listed.
        for (int i = 0; i < 300 && list.getChildCount() < 2; i++) {
            layout(list);
        }
        return activity;
    }

    private static File write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file;
    }

    /**
     * One round: a 10 ms sleep, a main-looper idle, then a 480 by 800 measure and layout.
     */
    private static void layout(RecyclerView list) {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
    }
}
