/*
 * Follows a song's lyric from the clipboard to disk. The song is stored, the search screen is
 * started through its own start method, and lyric text is placed on the clipboard. The save dialog
 * that then appears is confirmed. The test waits for the screen to finish, then checks the .lrc
 * file's bytes and the path stored for the song through ActivityLyricListTest's database helper.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.dialog.LyricSaveDialog;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text copied on the lyric search page is offered for saving, then written as the song's .lrc. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLrcNetSearchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void copiedTextIsSavedAsTheSongsLrc() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app manager is attached to the test application before any screen or data call that
        // goes through it.
        AppManager.getInstance().attach(app);
        File audio = folder.newFile("track.mp3");
        Music music = new Music(3);
        music.setTitle("Blue Sky");
        music.setDisplayName(audio.getAbsolutePath());
        // The song row must exist so the saved lyric path can later be read back by its id.
        MusicDataManager.getInstance().insertMusic(music);

        ActivityLrcNetSearch.start(app, music, "Blue Sky");
        Intent started = shadowOf(app).getNextStartedActivity();
        // The intent captured from start is fed to buildActivity so the screen receives the song
        // and query it was given.
        ActivityLrcNetSearch activity = Robolectric.buildActivity(ActivityLrcNetSearch.class, started).setup().get();
        String text = "[00:01.00]Blue sky above\n[00:04.00]and nothing else";
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("lyric", text));
        // After the clip changes and the looper idles, the first fragment is expected to be the
        // save dialog.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(dialog instanceof LyricSaveDialog);
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The expected file is named after the song title, in the same folder as the audio file.
        File lrc = new File(folder.getRoot(), "Blue Sky.lrc");
        // The save finishes asynchronously. The loop polls up to 250 times, 20 ms apart (about 5
        // seconds), idling the looper each round so posted results run, until the screen finishes.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(text, new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));
        // The stored path is polled on its own, up to 100 times at 20 ms (about 2 seconds) without
        // idling, because it may still be unset when the screen finishes.
        for (int i = 0; i < 100 && !lrc.getAbsolutePath().equals(ActivityLyricListTest.storedLyricPath(music.getMusicId())); i++) {
            Thread.sleep(20);
        }
        assertEquals(lrc.getAbsolutePath(), ActivityLyricListTest.storedLyricPath(music.getMusicId()));
    }
}
