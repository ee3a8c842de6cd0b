/*
 * Each test opens the launcher's drawer, clicks one side-menu entry by view id and checks the
 * result. For most entries that is the class name of the next activity started from the launcher.
 * For shuffle it is a change of play mode, for the sleep timer an added dialog fragment, and for
 * quit a confirm dialog whose positive button finishes the launcher. The library folder is created
 * empty, so these tests need no songs.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.lb.library.ActivityTracker;
import com.prisario.video.activity.VideoMainActivity;


import app.audio.AudioController;
import app.dialog.SleepTimerDialog;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Each entry of the launcher's side menu (MoreFragment in the drawer) opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class DrawerMenuTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The launcher from setup, with its drawer already open; every tap goes through its views.
     */
    private Activity main;

    @Before
    public void launch() throws Exception {
        Screens.songs(tmp.getRoot(), tmp.newFolder("Music"));
        main = Screens.launch();
        ((MainActivity) main).openDrawer();
        Screens.frames(main);
    }

    @After
    public void release() {
        AudioController.getInstance().release();
    }

    /**
     * Clicks the entry, idles so work posted by the click has run, then returns the next started
     * activity as Screens.nextStarted reports it.
     */
    private String tap(int id) {
        main.findViewById(id).performClick();
        Screens.idle(2);
        return Screens.nextStarted(main);
    }

    @Test
    public void queue() {
        assertEquals(ActivityPlayQueue.class.getName(), tap(R.id.slidingmenu_queue));
    }

    @Test
    public void video() {
        assertEquals(VideoMainActivity.class.getName(), tap(R.id.slidingmenu_video));
    }

    @Test
    public void equalizer() {
        assertEquals(ActivityEqualizer.class.getName(), tap(R.id.slidingmenu_equalizer));
    }

    @Test
    public void shuffleChangesThePlayMode() {
        // Any change of mode passes; the test does not fix which mode shuffle leads to.
        Object before = AudioController.getInstance().getAudioMode();
        tap(R.id.slidingmenu_shuffle);
        assertNotEquals(before, AudioController.getInstance().getAudioMode());
    }

    @Test
    public void sleepTimer() {
        tap(R.id.slidingmenu_sleep);
        boolean shown = false;
        for (Object f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            // The flag is OR-ed across all fragments, so the dialog may sit anywhere in the list.
            shown |= f instanceof SleepTimerDialog;
        }
        assertTrue(shown);
    }

    @Test
    public void driveMode() {
        String started = tap(R.id.slidingmenu_drive);
        // Drive mode can start either screen; the failure message names what actually started.
        assertTrue(started, ActivityDriveMode.class.getName().equals(started) || ActivityDriveRemind.class.getName().equals(started));
    }

    @Test
    public void hiddenFolders() {
        assertEquals(ActivityHiddenFolders.class.getName(), tap(R.id.slidingmenu_hidden_folders));
    }

    @Test
    public void widgets() {
        assertEquals(ActivityWidget.class.getName(), tap(R.id.slidingmenu_widget));
    }

    @Test
    public void skins() {
        assertEquals(ActivityTheme.class.getName(), tap(R.id.slidingmenu_skin));
    }

    @Test
    public void settings() {
        assertEquals(ActivitySetting.class.getName(), tap(R.id.slidingmenu_setting));
    }

    @Test
    public void quitAsksThenCloses() {
        // The tracker that exit empties is registered once per process: follow this test's Application.
        if (ActivityTracker.getInstance().getApplication() != main.getApplication()) {
            // Re-registers the tracker on this test's Application and replays the creation of
            // main, which already happened before registration. Without this, exit would empty a
            // tracker tied to an earlier test's Application, and main would stay open.
            main.getApplication().registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
            ActivityTracker.getInstance().onActivityCreated(main, null);
        }
        tap(R.id.slidingmenu_quit);
        // The quit entry's confirm dialog, the most recently shown one.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(2);
        assertTrue(main.isFinishing());
    }
}
