/*
 * Checks the duplicate finder. Three songs go into the database, two of them the same song stored
 * at different paths. The screen's scan must form one group. Expanding the group shows the two
 * copies; picking one enables delete. Confirming the CommonDialog deletes the picked copy and
 * rescans, and no groups are left. The RecyclerView is measured and laid out by hand before child
 * views are read, because the test host performs no layout pass.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.dialog.CommonDialog;
import data.AsyncRunner;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Duplicate finder: two copies of one song form a group; open it and pick a copy for deletion. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDuplicatedFinderTest {

    /**
     * Each of three rounds waits up to 10 s for a marker task on AsyncRunner and then idles the
     * main looper so scan results reach the list.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            AsyncRunner.execute(latch::countDown);
            assertTrue(latch.await(10, TimeUnit.SECONDS));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void song(String title, String path) {
        Music music = new Music();
        music.setTitle(title);
        music.setArtist("Someone");
        music.setDuration(200000);
        // 1_118_000_000 seconds after the epoch is 5 June 2005 in UTC, so the date shown starts
        // "2005-06-0" in any time zone.
        music.setDateModified(1_118_000_000L);
        music.setDisplayName(path);
        MusicDataManager.getInstance().insertMusic(music);
    }

    @Test
    public void copiesAreGroupedAndSelectable() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        song("Same", "/sdcard/Music/a/same.mp3");
        // The title differs in case and has a trailing space; the test expects it to be grouped
        // with "Same" anyway.
        song("same ", "/sdcard/Music/b/same.mp3");
        song("Other", "/sdcard/Music/other.mp3");

        ActivityDuplicatedFinder screen = Robolectric.buildActivity(ActivityDuplicatedFinder.class).setup().get();
        settle();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // A fixed 480 × 800 pass creates the row views that getChildAt reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // One group row: the two copies of "Same"; "Other" has no duplicate.
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // After expanding: the group row plus its two copies.
        assertEquals(3, list.getAdapter().getItemCount());
        // A copy's second line is its modified date (stored in seconds): June 2005.
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.music_item_artist)).getText().toString().startsWith("2005-06-0"));
        View delete = screen.findViewById(R.id.duplicated_finder_delete);
        // Delete stays disabled until a copy is picked.
        assertTrue(!delete.isEnabled());
        list.getChildAt(2).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delete.isEnabled());

        // Deleting the picked copy confirms through CommonDialog; the screen then scans again.
        delete.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Keeps the last CommonDialog found among the screen's fragments.
        CommonDialog dialog = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            dialog = fragment instanceof CommonDialog ? (CommonDialog) fragment : dialog;
        }
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The first settle lets the deletion run and the second lets the rescan reach the list.
        settle();
        settle();
        // One copy is left, so nothing is duplicated any more.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
