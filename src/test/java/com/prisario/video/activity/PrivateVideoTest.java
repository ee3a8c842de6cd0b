/*
 * Moves one video into the private area and back again, through the main list, the edit screen,
 * the private-videos screen and the lock check. The video is written under external storage's
 * Movies folder, and the provider serves that folder. A PIN is stored so the private screen asks
 * for verification. The verify screen's OK is delivered by receiveResult instead of typing a PIN.
 * Checks cover the file on disk, the library query and HideHelper's hidden list. firstRow waits
 * for a list to load. clickSafe lets the edit screen settle, then fires its safe-box menu action.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import app.media.HideHelper;
import com.prisario.mediaplayer.entity.MediaItem;
import free.mediaplayer.mp3.audio.music.R;
import loader.MediaLoader;
import lock.LockState;
import media.MediaStoreStandIn;
import settings.AppSettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** A video moved into the safe box leaves the library, and comes back when moved out. */
@RunWith(RobolectricTestRunner.class)
public class PrivateVideoTest {

    @Test
    public void hiddenVideoLeavesTheLibraryAndComesBack() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        // The file lives at a fixed path under external storage, so the final checks can test that
        // the same path exists again after the move back.
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        File video = new File(movies, "Holiday.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        MediaStoreStandIn.setFolder(movies);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        // A stored PIN and the verify-required flag make the private screen ask the lock screen
        // first, as a real user would see it.
        AppSettingsHelper.getInstance().setNumberPassword("1234");
        AppSettingsHelper.getInstance().setPatternLock(false);
        AppSettingsHelper.getInstance().setAnswer("Casablanca");
        LockState.getInstance().setVerifyRequired(true);

        // Video list, "more", "Select": the edit screen; tap the video, then the safe-box action.
        VideoMainActivity main = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_more).getActionView().performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(1));
        popup.dismiss();
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class, LockTest.next(main, VideoEditActivity.class)).setup().get();
        // The edit list holds the one video; clicking its row selects it for the safe-box action.
        firstRow(edit.findViewById(R.id.recyclerView)).performClick();
        clickSafe(edit);

        // The private videos screen hides it once the PIN is given.
        HideVideoActivity hide = Robolectric.buildActivity(HideVideoActivity.class, LockTest.next(edit, HideVideoActivity.class)).setup().get();
        Intent verify = LockTest.next(hide, LockVerifyActivity.class);
        // An OK from the verify screen stands for a correct PIN; the private screen then hides the
        // selected video and finishes.
        shadowOf(hide).receiveResult(verify, Activity.RESULT_OK, null);
        assertTrue(hide.isFinishing());
        assertFalse(video.exists());
        // The file is gone from disk, and the library query with these arguments returns no items.
        assertTrue(MediaLoader.loadMediaItems(1, null, false).isEmpty());
        List<MediaItem> hidden = HideHelper.queryHiddenVideos();
        assertEquals(1, hidden.size());
        assertEquals("Holiday", hidden.get(0).getTitle());

        // The private videos list it; a long press opens the edit screen there, whose safe action moves it out.
        LockState.getInstance().setVerifyRequired(false);
        HideVideoActivity safe = Robolectric.buildActivity(HideVideoActivity.class).setup().get();
        firstRow(safe.findViewById(R.id.recyclerview)).performLongClick();
        VideoEditActivity safeEdit = Robolectric.buildActivity(VideoEditActivity.class, LockTest.next(safe, VideoEditActivity.class)).setup().get();
        // The row is not clicked here; the call only waits for the edit list to load and asserts
        // one row before the action.
        firstRow(safeEdit.findViewById(R.id.recyclerView));
        clickSafe(safeEdit);
        assertTrue(video.exists());
        assertTrue(HideHelper.queryHiddenVideos().isEmpty());
        // The restored video is back in the library at its original absolute path.
        assertEquals(video.getAbsolutePath(), MediaLoader.loadMediaItems(1, null, false).get(0).getPath());
    }

    private static void clickSafe(VideoEditActivity activity) {
        // Two seconds of looper time let pending main-thread work finish before the menu action
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MenuItem safe = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_safe);
        // Calling the activity's menu handler with the toolbar's own item runs the same path a tap
        // on it would.
        activity.onMenuItemClick(safe);
    }

    /** The list's first row once the list has loaded. */
    private static View firstRow(RecyclerView list) {
        // Up to 300 rounds of 10 ms sleep, looper idle and layout, stopping at the first row; the
        // assertion then demands exactly one row.
        for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(480, 800);
            list.layout(0, 0, 480, 800);
        }
        assertEquals(1, list.getChildCount());
        return list.getChildAt(0);
    }
}
