/*
 * Runs the lyric list screen against real files in a temporary folder. Each test stores a song,
 * opens the list through the intent from openLyricList, and waits until rows load. One test taps
 * the matching .lrc and expects its path to be stored for the song. The other drives the
 * long-press menu to rename the file, including two refused names, and then delete it. waitFor and
 * the dialog helpers idle the main looper so queued background results and dialogs show.
 * storedLyricPath reads the song's row directly and is shared with the other lyric tests.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing a .lrc from the song's matching lyrics keeps its path for the song. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLyricListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Polls up to 250 times, 20 ms apart (about 5 seconds), idling the main looper each round. It
     * returns quietly on timeout, so callers assert after it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the lyric_path of the song row with this id, or null when no row matches. The cursor
     * and the database opened here are both closed in finally, even if the read throws.
     */
    static String storedLyricPath(int id) {
        Cursor c = MusicDataManager.getInstance().openDatabase()
                .rawQuery("SELECT lyric_path FROM musictbl WHERE _id = ?", new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
            MusicDataManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void tappingAMatchingLrcSavesItForTheSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        File audio = folder.newFile("Night Drive.mp3");
        File lrc = new File(folder.getRoot(), "Night Drive.lrc");
        Files.write(lrc.toPath(), "[00:01.00]line\n".getBytes(StandardCharsets.UTF_8));
        // An unrelated .lrc in the same folder must not be listed, which the single-item check
        // below relies on.
        folder.newFile("unrelated.lrc");
        Music music = new Music(0);
        music.setTitle("Night Drive");
        music.setDisplayName(audio.getAbsolutePath());
        MusicDataManager.getInstance().insertMusic(music);

        ActivityLyricList.openLyricList(app, music);
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityLyricList activity = Robolectric.buildActivity(ActivityLyricList.class, started).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Plain ints act as UNSPECIFIED MeasureSpecs with those sizes. The layout creates child
        // views so getChildAt(0) has a row.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Night Drive.lrc", ((TextView) list.getChildAt(0).findViewById(R.id.music_item_title)).getText().toString());
        list.getChildAt(0).performClick();
        // The path is written after the click returns, so the test waits for the stored value to
        // match.
        waitFor(() -> lrc.getAbsolutePath().equals(storedLyricPath(music.getMusicId())));

        assertEquals(lrc.getAbsolutePath(), storedLyricPath(music.getMusicId()));
        // Choosing a lyric also closes the list.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressRenamesThenDeletesTheLrc() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        File audio = folder.newFile("Night Drive.mp3");
        File lrc = new File(folder.getRoot(), "Night Drive.lrc");
        Files.write(lrc.toPath(), "[00:01.00]line\n".getBytes(StandardCharsets.UTF_8));
        Music music = new Music(0);
        music.setTitle("Night Drive");
        music.setDisplayName(audio.getAbsolutePath());
        MusicDataManager.getInstance().insertMusic(music);
        ActivityLyricList.openLyricList(app, music);
        ActivityLyricList activity = Robolectric.buildActivity(ActivityLyricList.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);

        // Long press: the file menu; an empty name and a taken one are refused with a message.
        folder.newFile("taken.lrc");
        Dialog rename = openRename(activity, list);
        // The same dialog is used for both refused names, so a refusal leaves it open for another
        // try.
        renameTo(rename, "");
        assertEquals(activity.getString(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
        renameTo(rename, "taken");
        assertEquals(activity.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        // Rename to "Night Drive (live)" keeps the .lrc in its folder and in the song's matches.
        renameTo(openRename(activity, list), "Night Drive (live)");
        File renamed = new File(folder.getRoot(), "Night Drive (live).lrc");
        waitFor(renamed::exists);
        // The file is moved rather than copied: the new name exists and the old one is gone.
        assertTrue(renamed.exists() && !lrc.exists());
        // The success toast comes from the background rename, so it is waited for before it is
        // checked.
        waitFor(() -> activity.getString(R.string.rename_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.rename_success), ShadowToast.getTextOfLatestToast());
        // The list reloads in the background; the row must show the renamed file before its menu.
        waitFor(() -> {
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0 && "Night Drive (live).lrc".equals(
                    ((TextView) list.getChildAt(0).findViewById(R.id.music_item_title)).getText().toString());
        });

        // Then delete it, confirming the question.
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        lastDialogFragment(activity).getDialog().findViewById(R.id.lyric_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        waitFor(() -> !renamed.exists());
        assertFalse(renamed.exists());
    }

    /**
     * Long-presses the first row, picks rename in the newest dialog fragment, and returns the
     * newest plain dialog. The looper is idled after each tap so every dialog has shown.
     */
    private static Dialog openRename(ActivityLyricList activity, RecyclerView list) {
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        lastDialogFragment(activity).getDialog().findViewById(R.id.lyric_rename).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The name goes into the first child of the alert content, and the positive button submits it.
     * Idling lets any toast or follow-up run.
     */
    private static void renameTo(Dialog rename, String name) {
        ((EditText) ((ViewGroup) rename.findViewById(R.id.alert_content)).getChildAt(0)).setText(name);
        rename.findViewById(R.id.alert_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Goes through every fragment and keeps the last DialogFragment, so the most recently added
     * menu wins. Returns null if there is none.
     */
    private static DialogFragment lastDialogFragment(ActivityLyricList activity) {
        DialogFragment found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            found = fragment instanceof DialogFragment ? (DialogFragment) fragment : found;
        }
        return found;
    }
}
