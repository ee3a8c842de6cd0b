/*
 * Drives the library from the main screen's overflow menu to its folder list, into one folder's
 * screen and on to playback, all under Robolectric. Two temporary folders each get one 1 KB file.
 * MediaStoreStandIn is pointed at their common root and registered as a content provider before
 * any activity is built, so the screens' queries find those files. The fill helper pumps the main
 * looper and lays the list out until rows exist, because a RecyclerView makes no child views
 * without a measure and layout pass.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;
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
import org.robolectric.shadows.ShadowPopupMenu;

/** The library's folder list opens one folder's videos; a tap there plays that folder's video. */
@RunWith(RobolectricTestRunner.class)
public class FolderVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void folderListOpensTheFolderAndATapPlaysItsVideo() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        // Granting the video-read permission up front lets the screens run their media queries
        // instead of stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        File movie = write(new File(tmp.newFolder("Movies"), "Holiday Trip.mp4"));
        write(new File(tmp.newFolder("Camera"), "Birthday.mp4"));
        // The folder must be set before the provider is registered, so the provider serves this
        // test's temporary root.
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);

        VideoMainActivity main = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        main.findViewById(R.id.toolbar).findViewById(R.id.menu_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calling the popup's listener with the item of id 3 runs the same code a tap on that
        // entry would, without any real touch on the popup window.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(3));
        menu.dismiss();
        RecyclerView folders = fill(main);
        // Two rows, one per folder; the expected order puts Camera first and Movies second.
        assertEquals(2, folders.getChildCount());
        TextView second = folders.getChildAt(1).findViewById(R.id.video_item_title);
        assertEquals("Movies", second.getText().toString());

        folders.getChildAt(1).performClick();
        // The folder screen is built from the intent the row click asked for, so any extras that
        // name the folder reach it unchanged.
        Intent intent = shadowOf(main).getNextStartedActivity();
        FolderVideoActivity folder = Robolectric.buildActivity(FolderVideoActivity.class, intent).setup().get();
        RecyclerView videos = fill(folder);
        // Only Movies' one video is listed; Birthday.mp4 in Camera is left out.
        assertEquals(1, videos.getChildCount());
        TextView title = videos.getChildAt(0).findViewById(R.id.video_item_title);
        // The row title is the file name without its ".mp4" extension.
        assertEquals("Holiday Trip", title.getText().toString());

        videos.getChildAt(0).performClick();
        assertEquals("com.prisario.video.activity.VideoPlayActivity",
                shadowOf(folder).getNextStartedActivity().getComponent().getClassName());
        // The player singleton's current item must be the file written above, which shows the tap
        // queued that folder's video.
        assertEquals(movie.getAbsolutePath(), PlayerManager.getInstance().getCurrentItem().getPath());
    }

    /**
     * Writes 1024 zero bytes so the file is non-empty, and returns the same File so the caller can
     * keep it.
     */
    private static File write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file;
    }

    /**
     * Up to 300 rounds of a 10 ms sleep plus a looper idle, about 3 s in all, stopping once the
     * list has a child. The list is looked up again in each round. If no row ever appears, it
     * returns the empty list and the caller's count assertion fails.
     */
    private static RecyclerView fill(Activity activity) {
        RecyclerView list = null;
        for (int i = 0; i < 300 && (list == null || list.getChildCount() == 0); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.recyclerView);
            // The raw numbers carry no mode bits, so they act as UNSPECIFIED measure specs of size
            // 480 and 800.
            list.measure(480, 800);
            list.layout(0, 0, 480, 800);
        }
        return list;
    }
}
