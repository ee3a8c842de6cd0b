/*
 * Covers the lyric editor for a song that has no lyric yet. openEditor stores a song in the
 * temporary folder and starts the editor through an intent captured from a plain host activity. It
 * then waits until the editor's input has a hint. The tests check that a copied clip can be pasted
 * and that typed text is saved as an .lrc next to the audio file with its path stored. A third
 * test checks that text entered before the editor finishes starting still enables saving.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Lyrics written in the editor are saved as an .lrc beside the song and kept as its lyric. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLyricEditTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by openEditor or by the third test, and read afterwards to look up the stored lyric path
     * by id.
     */
    private Music music;

    /** The editor for a song without a lyric, once it has looked for one. */
    private ActivityLyricEdit openEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app manager is attached before the editor or the data layer is used.
        AppManager.getInstance().attach(app);
        File audio = folder.newFile("Morning.mp3");
        music = new Music(4);
        music.setTitle("Morning");
        music.setDisplayName(audio.getAbsolutePath());
        MusicDataManager.getInstance().insertMusic(music);

        // start needs an Activity, so a plain one is built only to capture the intent it launches.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLyricEdit.start(from, music);
        ActivityLyricEdit activity = Robolectric.buildActivity(ActivityLyricEdit.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // A hint on the input marks the end of the editor's lookup. The loop polls up to 100
        // times, 20 ms apart, idling the looper so the result is applied.
        for (int i = 0; i < 100 && ((EditText) activity.findViewById(R.id.lrc_edit_input)).getHint() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void copiedTextIsPastedIntoTheEmptyEditor() throws Exception {
        String copied = "[00:01.00]copied line";
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("lyric", copied));
        ActivityLyricEdit activity = openEditor();
        View paste = activity.findViewById(R.id.btn_paste);
        assertEquals(View.VISIBLE, paste.getVisibility());
        paste.performClick();
        assertEquals(copied, ((EditText) activity.findViewById(R.id.lrc_edit_input)).getText().toString());
        // Once text is pasted the paste button is gone, so an editor that has text no longer
        // offers it.
        assertEquals(View.GONE, paste.getVisibility());
    }

    @Test
    public void typedLyricIsSavedAsTheSongsLrc() throws Exception {
        ActivityLyricEdit activity = openEditor();
        String text = "[00:02.00]Good morning\n[00:05.00]sunshine";
        ((EditText) activity.findViewById(R.id.lrc_edit_input)).setText(text);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_lyric_save).isVisible());
        // Runs the save item as if it were chosen from the menu. Flag 0 asks for no extra
        // behaviour.
        toolbar.getMenu().performIdentifierAction(R.id.menu_lyric_save, 0);
        // Saving ends by finishing the screen. The loop polls up to 250 times, 20 ms apart (about
        // 5 seconds), idling the looper each round.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        String path = null;
        // The stored path may be unset when the screen finishes, so it is polled up to 100 times.
        for (int i = 0; i < 100 && path == null; i++) {
            Thread.sleep(20);
            path = ActivityLyricListTest.storedLyricPath(music.getMusicId());
        }
        // The file takes the song's title and sits in the same temporary folder as the audio file.
        assertEquals(new File(folder.getRoot(), "Morning.lrc").getAbsolutePath(), path);
        assertEquals(text, new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void lyricTypedBeforeTheLookupEndsCanBeSaved() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        music = new Music(5);
        music.setTitle("Evening");
        music.setDisplayName(folder.newFile("Evening.mp3").getAbsolutePath());
        MusicDataManager.getInstance().insertMusic(music);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLyricEdit.start(from, music);
        // Only create() runs at first, so the text is in the input before start and resume let the
        // lookup begin or finish.
        ActivityController<ActivityLyricEdit> controller =
                Robolectric.buildActivity(ActivityLyricEdit.class, shadowOf(from).getNextStartedActivity()).create();
        EditText input = controller.get().findViewById(R.id.lrc_edit_input);
        input.setText("[00:01.00]typed first");
        // The remaining lifecycle steps are driven by hand, in the same order that setup() would
        // run them.
        controller.start().postCreate(null).resume().visible();
        MenuItem save = ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_lyric_save);
        // The save item may only appear once the lookup returns, so it is polled up to 100 times,
        // 20 ms apart, idling the looper each round.
        for (int i = 0; i < 100 && !save.isVisible(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(save.isVisible());
    }
}
