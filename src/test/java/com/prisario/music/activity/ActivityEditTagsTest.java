/*
 * Edits a song's tags from its details dialog and checks the change is stored and shown. A bare
 * activity hosts the dialog; its Edit button starts the tag editor, which the test builds from the
 * started intent. After the tag fields load, the title, artist and genre are changed and saved.
 * The song is then reloaded from the database and the details are shown again for the saved copy.
 * settle waits on both background executors between steps because loading and saving finish off
 * the main thread.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lb.library.AppManager;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.dialog.MusicDetailDialog;
import data.AsyncRunner;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Song details -> Edit tags -> save: the database holds the new tags and the details show them. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEditTagsTest {
    /**
     * Minimal host activity with no layout and an empty initView. It exists only so the details
     * dialog can be shown and its started intents read.
     */
    public static class Screen extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected void initView(View rootView, Bundle savedInstanceState) {
        }
    }

    /**
     * Each of three rounds waits up to 10 s for a marker task on AsyncRunner and on the db
     * TaskExecutor, then idles the main looper.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(2);
            AsyncRunner.execute(latch::countDown);
            db.TaskExecutor.getInstance().execute(latch::countDown);
            assertTrue(latch.await(10, TimeUnit.SECONDS));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Idling after show lets the fragment create its view, so getView is non-null for the caller.
     */
    private static MusicDetailDialog showDetails(Screen screen, Music music) {
        MusicDetailDialog dialog = MusicDetailDialog.newInstance(music);
        dialog.show(screen.getSupportFragmentManager(), null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Reads a TextView's text from the dialog's view by id.
     */
    private static String text(MusicDetailDialog dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void editedTagsAreSavedAndShown() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        // READ_MEDIA_AUDIO is granted so the edit path can proceed.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Music music = new Music();
        music.setTitle("Old title");
        music.setArtist("Old artist");
        music.setAlbum("Old album");
        music.setGenres("Rock");
        music.setYear(2005);
        // Both dates are 1_118_000_000 seconds, which is 5 June 2005 in UTC.
        music.setDateAdded(1_118_000_000L);
        music.setDateModified(1_118_000_000L);
        music.setDisplayName("/sdcard/Music/old.mp3");
        MusicDataManager.getInstance().insertMusic(music);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        // The details dialog's Edit button opens the tag editor for this song.
        showDetails(screen, music).getView().findViewById(R.id.dialog_button_edit).performClick();
        // The dialog starts the editor from its host, so the intent is read from the host's
        // shadow.
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityEditTags.class.getName(), intent.getComponent().getClassName());
        ActivityEditTags editor = Robolectric.buildActivity(ActivityEditTags.class, intent).setup().get();
        // The editor fills its fields asynchronously; settle runs before the title is read.
        settle();
        EditText title = editor.findViewById(R.id.edit_tags_title);
        assertEquals("Old title", title.getText().toString());
        title.setText("New title");
        ((EditText) editor.findViewById(R.id.edit_tags_artist)).setText("New artist");
        ((EditText) editor.findViewById(R.id.edit_tags_genre)).setText("Jazz");
        editor.findViewById(R.id.edit_tags_save).performClick();
        settle();
        // A successful save finishes the editor.
        assertTrue(editor.isFinishing());

        // Reloading from the database makes the checks read the stored values, not the object
        // edited in memory.
        Music saved = MusicDataManager.getInstance().loadMusicsFromList(Collections.singletonList(music)).get(0);
        assertEquals("New title", saved.getTitle());
        assertEquals("New artist", saved.getArtist());
        // The album field was not touched, so the old value stays.
        assertEquals("Old album", saved.getAlbum());
        assertEquals("Jazz", saved.getGenres());

        // The details are shown again for the reloaded song.
        MusicDetailDialog details = showDetails(screen, saved);
        assertEquals("New title", text(details, R.id.music_edit_name));
        assertEquals("New artist", text(details, R.id.music_edit_artist));
        assertEquals("Jazz", text(details, R.id.music_edit_genre));
        // The year row shows the year; the dates, stored in seconds, are June 2005.
        assertEquals("2005", text(details, R.id.tv_music_detail_year));
        assertTrue(text(details, R.id.tv_music_detail_date).startsWith("2005-06-0"));
        assertTrue(text(details, R.id.tv_music_detail_modified_date).startsWith("2005-06-0"));
    }
}
