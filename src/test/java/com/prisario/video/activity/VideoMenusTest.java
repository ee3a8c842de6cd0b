/*
 * Tests the video search screen and the menu each found video opens from its "more" button.
 * openSearch writes two 1 KB videos and builds the main screen. It taps the search button, builds
 * the search screen from the started intent, and waits for both rows. tapMenu opens one row's
 * VideoMenuDialog2 and clicks the item with a given label. The static helpers findText, find,
 * write, idle and layout are also called from VideoLibraryMenusTest and VideoPlayActivityTest. The
 * trip and birthday fields hold the files openSearch created, so tests can check them on disk.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.dialog.VideoMenuDialog2;
import app.sleep.PlayerManager;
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
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowEnvironment;

/** The video library's search (toolbar) and the menu of a found video (its "more" button). */
@RunWith(RobolectricTestRunner.class)
public class VideoMenusTest {
    /**
     * A fresh root per test, so openSearch can always create its Movies folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by openSearch; a rename or hide changes the file on disk but not this File object, which
     * keeps naming the original path.
     */
    private File trip;
    private File birthday;

    /** VideoMainActivity's search finds a video by title, case ignored; a tap plays it. */
    @Test
    public void searchByTitleAndPlay() throws IOException {
        SearchVideoActivity search = openSearch();
        RecyclerView list = search.findViewById(R.id.recyclerview);
        search.findViewById(R.id.recyclerview);
        ((com.prisario.music.view.SearchView) ((ViewGroup) search.findViewById(R.id.toolbar)).getChildAt(
                ((ViewGroup) search.findViewById(R.id.toolbar)).getChildCount() - 1)).getEditText().setText("tRiP");
        // The mixed-case query "tRiP" must leave exactly one row, Holiday Trip; layout gives the
        // filtered result time to bind.
        layout(list);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals(trip.getAbsolutePath(), PlayerManager.getInstance().getCurrentItem().getPath());
    }

    /** The video menu renames the file (extension kept) and deletes a video into the recycle bin. */
    @Test
    public void videoMenuRenamesAndDeletes() throws IOException {
        SearchVideoActivity search = openSearch();
        RecyclerView list = search.findViewById(R.id.recyclerview);
        // Row 1 is Holiday Trip, because rows sort by name: Birthday, then Holiday Trip.
        tapMenu(search, list, 1, R.string.video_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        find(rename.getWindow().getDecorView(), EditText.class).setText("Summer");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(trip.exists());
        // Only the base name was typed, so the ".mp4" extension must be kept on the renamed file.
        assertTrue(new File(trip.getParentFile(), "Summer.mp4").exists());

        layout(list);
        // Row 0 is still Birthday after the rename, since "Birthday" sorts before "Summer".
        tapMenu(search, list, 0, R.string.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Delete only marks the path as recycled: the file stays on disk while its row leaves the
        // list, so one row remains.
        assertTrue(MediaLoader.isRecycled(birthday.getPath()));
        assertTrue(birthday.exists());
        layout(list);
        assertEquals(1, list.getChildCount());
    }

    /** Play as audio starts the audio service on the video; info and share show the video's. */
    @Test
    public void videoMenuPlaysAsAudioSharesAndHides() throws IOException {
        SearchVideoActivity search = openSearch();
        RecyclerView list = search.findViewById(R.id.recyclerview);
        // Play as audio must start the audio service and also make the video the current player
        // item.
        tapMenu(search, list, 1, R.string.video_play_as_audio);
        assertEquals("com.prisario.video.service.MAudioPlayService",
                shadowOf(search).getNextStartedService().getComponent().getClassName());
        assertEquals(trip.getAbsolutePath(), PlayerManager.getInstance().getCurrentItem().getPath());

        // Share goes out as a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        tapMenu(search, list, 1, R.string.video_share);
        Intent chooser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        tapMenu(search, list, 1, R.string.video_video_info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());

        // Hiding must make the file vanish from its original path and drop its row.
        tapMenu(search, list, 1, R.string.video_hide_video);
        assertFalse(trip.exists());
        layout(list);
        assertEquals(1, list.getChildCount());
    }

    /** Cut in the video menu opens the cut screen; save asks a name and writes the clip. */
    @Test
    public void videoMenuCutSavesAClip() throws Exception {
        SearchVideoActivity search = openSearch();
        // 4096 zero bytes act as the one track's sample data for ShadowMediaExtractor, and the
        // MediaInfo gives the file a 60000 ms duration with no preparation delay.
        byte[] samples = new byte[4096];
        DataSource source = DataSource.toDataSource(trip.getPath());
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The track is declared as 320 by 240 "video/avc" so the cut screen has a video track to
        // read.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 240), samples);
        tapMenu(search, (RecyclerView) search.findViewById(R.id.recyclerview), 1, R.string.video_cut_video);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), intent.getComponent().getClassName());
        VideoCutActivity cut = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
        // Waits up to 100 rounds for the save button to become enabled, which the test takes as
        // the cut screen being ready.
        for (int i = 0; i < 100 && !cut.findViewById(R.id.title_save).isEnabled(); i++) {
            idle();
        }
        // Advances 600 ms of looper time before the save tap, the same wait tapMenu uses before a
        // menu tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        cut.findViewById(R.id.title_save).performClick();
        idle();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        find(name.getWindow().getDecorView(), EditText.class).setText("Trip part");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File clip = new File(trip.getParentFile(), "Trip part.mp4");
        // Keeps idling, up to 300 rounds, until the clip has bytes and the latest dialog is no
        // longer the name prompt.
        for (int i = 0; i < 300 && !(clip.length() > 0 && ShadowDialog.getLatestDialog() != name); i++) {
            idle();
        }
        assertTrue(clip.length() > 0);
    }

    private SearchVideoActivity openSearch() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted before the screens are built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppManager.getInstance().attach(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        File dir = tmp.newFolder("Movies");
        trip = write(new File(dir, "Holiday Trip.mp4"));
        birthday = write(new File(dir, "Birthday.mp4"));
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        VideoMainActivity main = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        main.findViewById(R.id.toolbar).findViewById(R.id.menu_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.recyclerview);
        // Waits until both videos are bound as rows; the count is then required to be exactly two.
        for (int i = 0; i < 300 && list.getChildCount() < 2; i++) {
            layout(list);
        }
        assertEquals(2, list.getChildCount());
        return search;
    }

    /** Opens the menu of row index (sorted by name: Birthday, Holiday Trip) and taps the label's row. */
    static void tapMenu(FragmentActivity activity, RecyclerView list, int index, int label) {
        // Advances 600 ms of main-looper time before each menu tap, so menus opened one after
        // another each get a fresh interval.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        list.getChildAt(index).findViewById(R.id.image_more).performClick();
        idle();
        DialogFragment menu = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments still added count, so a dismissed earlier menu is skipped; among the
            // rest, the last one listed wins.
            if (f instanceof VideoMenuDialog2 && f.isAdded()) {
                menu = (DialogFragment) f;
            }
        }
        assertNotNull(menu);
        View row = findText(menu.getDialog().getWindow().getDecorView(), activity.getString(label));
        // A label missing from the menu fails here with the label text as the message.
        assertNotNull(activity.getString(label), row);
        ((View) row.getParent()).performClick();
        idle();
    }

    /**
     * Searches depth first, checking each view before its children, and returns the first TextView
     * whose text equals text exactly; it returns null when none matches.
     */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same depth-first search by class; the root itself may match, and null comes back if
     * nothing does.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes 1 KB of zeros and returns the same File so callers can chain it, as in
     * video(write(...).getPath()).
     */
    static File write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file;
    }

    /**
     * Same as the idle in VideoMainActivityTest: a 10 ms real sleep so other threads can post,
     * then the main looper is drained.
     */
    static void idle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Five idle rounds, about 50 ms, then a forced measure and layout with 480 and 800; callers
     * loop on this until enough children are bound.
     */
    static void layout(RecyclerView list) {
        for (int i = 0; i < 5; i++) {
            idle();
        }
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
    }
}
