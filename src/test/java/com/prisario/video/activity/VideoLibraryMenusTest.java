/*
 * Drives the video library's toolbar "more" popup and the folder long-press menu, using a
 * temporary media folder served through MediaStoreStandIn. Each test calls open to write three
 * videos of known sizes and build the main screen, then calls fill to wait for the expected rows.
 * The helper more picks a popup item by its label, and tap finds the shown dialog fragment of a
 * given type and clicks a row by its text. The layout, idle, find and findText helpers come from
 * VideoMenusTest. The main field holds the activity that open builds, and the instance helpers all
 * read it.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.dialog.VideoMenuDialog;
import app.dialog.VideoSortDialog;
import app.dialog.VideoSortDialog2;
import free.mediaplayer.mp3.audio.music.R;
import loader.MediaLoader;
import media.MediaStoreStandIn;
import settings.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The video library's "more" menu (sort, folders, settings) and the folder menu (long press). */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryMenusTest {
    /**
     * Each test gets a fresh root, so the Movies and Camera folders that newFolder creates never
     * exist beforehand.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set only by open, so every test must call open before more, tap or fill.
     */
    private VideoMainActivity main;

    /** Sort by size is stored and the video list shows the smaller video first. */
    @Test
    public void sortVideosBySize() throws IOException {
        open();
        RecyclerView list = fill(3);
        // Before sorting, Alpha is first; sorted by size, Beta at 1 KB must lead, ahead of Alpha
        // at 2 KB and Zed at 4 KB.
        assertEquals("Alpha", title(list, 0));
        more(R.string.sort);
        tap(VideoSortDialog.class, R.string.video_sort_size);
        assertEquals("video_size", AppSettings.getInstance().getVideoSortStyle());
        // Laid out again so the rebound rows show the order the new sort gives.
        VideoMenusTest.layout(list);
        assertEquals("Beta", title(list, 0));
    }

    /** In the folders view, sort by number of videos puts the fullest folder first. */
    @Test
    public void sortFoldersByAmount() throws IOException {
        open();
        more(R.string.video_view_folder);
        RecyclerView folders = fill(2);
        // Before sorting, Camera is first; sorted by amount, Movies with two videos goes ahead of
        // Camera with one.
        assertEquals("Camera", title(folders, 0));
        more(R.string.sort);
        tap(VideoSortDialog2.class, R.string.video_sort_amount);
        assertEquals("video_folder_amount", AppSettings.getInstance().getVideoFolderSort());
        VideoMenusTest.layout(folders);
        assertEquals("Movies", title(folders, 0));
    }

    /** The folder menu renames the folder and deletes its videos into the recycle bin. */
    @Test
    public void folderMenuRenamesAndDeletes() throws IOException {
        open();
        more(R.string.video_view_folder);
        RecyclerView folders = fill(2);
        // Row 1 is the Movies folder here, since Camera sits at row 0 in the unsorted order.
        folders.getChildAt(1).performLongClick();
        VideoMenusTest.idle();
        tap(VideoMenuDialog.class, R.string.video_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog's text field is found by its type rather than by an id.
        VideoMenusTest.find(rename.getWindow().getDecorView(), EditText.class).setText("Films");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VideoMenusTest.idle();
        // The rename moves the folder on disk under the temporary root, so the video is checked at
        // its new path.
        File films = new File(tmp.getRoot(), "Films");
        assertTrue(new File(films, "Alpha.mp4").exists());
        VideoMenusTest.layout(folders);
        // The renamed folder must stay at row 1, since "Films" still sorts after "Camera".
        assertEquals("Films", title(folders, 1));

        // Lets 600 ms of main-looper time pass before the second long press, as tapMenu in
        // VideoMenusTest also does before each menu tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        folders.getChildAt(1).performLongClick();
        VideoMenusTest.idle();
        tap(VideoMenuDialog.class, R.string.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VideoMenusTest.idle();
        // Delete must put both videos of the folder into the recycle bin; only Camera is left, so
        // one row remains.
        assertTrue(MediaLoader.isRecycled(new File(films, "Alpha.mp4").getPath()));
        assertTrue(MediaLoader.isRecycled(new File(films, "Beta.mp4").getPath()));
        VideoMenusTest.layout(folders);
        assertEquals(1, folders.getChildCount());
    }

    /** "Settings" in the "more" menu opens the video settings screen. */
    @Test
    public void moreMenuOpensVideoSettings() throws IOException {
        open();
        more(R.string.settings);
        assertEquals(VideoSettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** "Select" opens the select screen, whose title counts the videos ticked. */
    @Test
    public void selectScreenCountsTheTickedVideos() throws IOException {
        open();
        more(R.string.video_select);
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class, LockTest.next(main, VideoEditActivity.class)).setup().get();
        RecyclerView list = edit.findViewById(R.id.recyclerView);
        for (int i = 0; i < 300 && list.getChildCount() < 3; i++) {
            VideoMenusTest.layout(list);
        }
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        Toolbar toolbar = edit.findViewById(R.id.toolbar);
        assertEquals("2 selected", toolbar.getTitle().toString());
        list.getChildAt(0).performClick();
        assertEquals("1 selected", toolbar.getTitle().toString());
    }

    /** Movies: Alpha (2 KB), Beta (1 KB); Camera: Zed (4 KB). */
    private void open() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        // The permission is granted and the provider is registered before the activity is built,
        // so the screen's first load can see all three files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        File movies = tmp.newFolder("Movies");
        write(new File(movies, "Alpha.mp4"), 2048);
        write(new File(movies, "Beta.mp4"), 1024);
        write(new File(tmp.newFolder("Camera"), "Zed.mp4"), 4096);
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        main = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
    }

    /** Taps the item labelled label in the toolbar's "more" menu. */
    private void more(int label) {
        // Clicks the more button, then takes the newest popup from ShadowPopupMenu and calls its
        // item listener directly instead of clicking a drawn menu row.
        main.findViewById(R.id.toolbar).findViewById(R.id.menu_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // Titles are CharSequences, so contentEquals compares them against the label string.
            if (main.getString(label).contentEquals(menu.getMenu().getItem(i).getTitle())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                menu.dismiss();
                VideoMenusTest.idle();
                return;
            }
        }
        // If no item carries the label, the test fails with a message naming the missing text.
        throw new AssertionError("no " + main.getString(label));
    }

    /** Taps the row labelled label of the shown dialog of this type. */
    private void tap(Class<? extends DialogFragment> type, int label) {
        // The last matching fragment in the manager's list wins, so with several dialogs of one
        // type the one listed last is used.
        DialogFragment dialog = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                dialog = (DialogFragment) f;
            }
        }
        assertNotNull(type.getName(), dialog);
        // findText returns the TextView that holds the label, and its parent is the view that
        // takes the click; a missing label gives null, and the next line throws.
        View row = VideoMenusTest.findText(dialog.getDialog().getWindow().getDecorView(), main.getString(label));
        ((View) row.getParent()).performClick();
        VideoMenusTest.idle();
        // A choice must also dismiss the dialog, so it must no longer be added.
        assertFalse(dialog.isAdded());
    }

    /**
     * Repeats layout up to 300 times until at least rows children exist, then requires exactly
     * that many; an extra row fails the test too.
     */
    private RecyclerView fill(int rows) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < 300 && list.getChildCount() < rows; i++) {
            VideoMenusTest.layout(list);
        }
        assertEquals(rows, list.getChildCount());
        return list;
    }

    /**
     * The index is the child's position on screen, not its adapter position.
     */
    private static String title(RecyclerView list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.video_item_title)).getText().toString();
    }

    /**
     * Writes size zero bytes, so the file's length is exactly size, which the size sort compares.
     */
    private static void write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
