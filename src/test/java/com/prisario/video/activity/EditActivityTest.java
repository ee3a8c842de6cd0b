/*
 * Checks multi-select deletion in a folder. From the folder screen's overflow menu the select item
 * opens EditActivity. Select all marks the folder's two videos, and confirming delete moves them
 * to the recycle bin while a video in another folder stays. The test builds the folder screen on
 * the Movies folder and drives the popup menu's listener directly. It polls the RecyclerView
 * through layout until the expected rows appear or vanish, and finally checks the bin state and
 * the count in the toolbar title.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import free.mediaplayer.mp3.audio.music.R;
import loader.MediaLoader;
import media.MediaStoreStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** From a folder's menu, "Select" opens the multi-select screen; select all and delete removes the files. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void selectAllAndDeleteRemovesTheFolderVideos() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        // Reading and writing need these permissions; without them the folder's videos are not
        // loaded.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = tmp.newFolder("Movies");
        File a = write(new File(dir, "Holiday Trip.mp4"));
        File b = write(new File(dir, "Birthday.mp4"));
        // Keep.mp4 lies in a separate folder and must come out of the test not recycled.
        File other = write(new File(tmp.newFolder("Camera"), "Keep.mp4"));
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);

        FolderVideoActivity folder = Robolectric.buildActivity(FolderVideoActivity.class,
                new android.content.Intent(app, FolderVideoActivity.class).putExtra("videoSet", new MediaSet(-6, dir.getPath())))
                .setup().get();
        Toolbar toolbar = folder.findViewById(R.id.toolbar);
        // The toolbar is measured and laid out so that its menu_more view exists and can take the
        // click.
        toolbar.measure(480, 200);
        toolbar.layout(0, 0, 480, 200);
        toolbar.findViewById(R.id.menu_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The click only shows the popup, so the test calls its item-click listener itself with
        // the item found by R.string.video_select.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.video_select));
        menu.dismiss();

        EditActivity edit = Robolectric.buildActivity(EditActivity.class, shadowOf(folder).getNextStartedActivity()).setup().get();
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        // Rows appear only after background loading and a layout pass, so the loop retries up to
        // 300 times until both videos are bound.
        for (int i = 0; i < 300 && list.getChildCount() < 2; i++) {
            layout(list);
        }
        assertEquals(2, list.getChildCount());
        edit.findViewById(R.id.select_all).performClick();
        assertEquals("2 selected", ((Toolbar) edit.findViewById(R.id.toolbar)).getTitle().toString());

        edit.findViewById(R.id.video_edit_delete).performClick();
        layout(list);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete button asks first; clicking the latest dialog's positive button confirms the
        // delete.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal shows up only after further looper work and layout, so the loop waits until no
        // rows remain.
        for (int i = 0; i < 300 && list.getChildCount() > 0; i++) {
            layout(list);
        }
        // Deleted videos go to the recycle bin: out of the lists, their files kept for a restore.
        assertTrue(MediaLoader.isRecycled(a.getPath()) && MediaLoader.isRecycled(b.getPath()));
        // Only the videos in the selected folder are recycled; isRecycled confirms Keep.mp4 stayed
        // in the library.
        assertFalse(MediaLoader.isRecycled(other.getPath()));
        assertEquals(0, list.getChildCount());
        assertEquals("0 selected", ((Toolbar) edit.findViewById(R.id.toolbar)).getTitle().toString());
    }

    private static File write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file;
    }

    private static void layout(RecyclerView list) {
        try {
            // A real 10 ms sleep lets loader threads progress before the main looper runs their
            // posted results. The list is then laid out at 480 by 800 so that it binds rows.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
    }
}
