/*
 * Checks drive mode end to end. Three songs with registered shadow media info are queued and
 * playback starts at index 0. With the drive warning preference on, starting drive mode first
 * opens the warning screen. Confirming the warning starts drive mode, whose next button must move
 * playback to index 1. The started intents are read from the application's shadow because the
 * start call is given the application context.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.dialog.builder.MusicPreferences;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Drive mode opens behind its safety warning, and its big next button plays the next song. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDriveModeTest {

    @After
    public void tearDown() {
        // Resetting the shadow's static state drops the media info registered for the three paths,
        // so later tests start clean.
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void nextButtonPlaysTheNextSong() {
        Application app = RuntimeEnvironment.getApplication();
        // Audio and storage permissions are granted up front so the screens and player can read
        // the library.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Music> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            String path = "/sdcard/Music/drive" + i + ".mp3";
            // The shadow player needs media info for each path; 180000 ms matches the duration set
            // on the song.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(180_000, 0));
            // The songs get ids 50, 51 and 52.
            Music music = new Music(50 + i);
            music.setTitle("Road song " + i);
            music.setDisplayName(path);
            music.setDuration(180_000);
            list.add(music);
        }
        AudioController controller = AudioController.getInstance();
        controller.playMusicList(list, 0);
        // Idling lets playback of the first song, index 0, start before drive mode opens.
        shadowOf(Looper.getMainLooper()).idle();

        // First use: the warning comes first; confirming it opens drive mode.
        MusicPreferences.getInstance().setDriveWarning(true);
        ActivityDriveMode.start(app);
        Intent remind = shadowOf(app).getNextStartedActivity();
        // With the warning preference on, the first activity started is the warning screen, not
        // drive mode.
        assertEquals(ActivityDriveRemind.class.getName(), remind.getComponent().getClassName());
        ActivityDriveRemind warning = Robolectric.buildActivity(ActivityDriveRemind.class, remind).setup().get();
        warning.findViewById(R.id.drive_warning_confirm).performClick();
        Intent drive = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDriveMode.class.getName(), drive.getComponent().getClassName());

        ActivityDriveMode screen = Robolectric.buildActivity(ActivityDriveMode.class, drive).setup().get();
        screen.findViewById(R.id.drive_mode_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Next moves from index 0 to 1, so the second song is current.
        assertEquals(1, controller.getPlayingIndex());
        assertEquals("Road song 1", controller.getCurrentMusic().getTitle());
    }
}
