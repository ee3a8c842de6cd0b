/*
 * Plays one song whose cover path points to a generated PNG, opens the player screen and
 * long-presses its cover until the player starts another activity. The save screen is then built
 * from that captured intent. Once its save button is enabled, a click writes the picture into an
 * app-named folder under the public pictures directory, and the test expects one file of the same
 * length. Each polling pass combines a short real sleep with main-looper time, so background
 * loading and delayed UI work both move on.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import app.audio.AudioController;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A long press on the player's cover previews it; save copies it into the gallery's folder. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAlbumSaveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Releases the shared controller and clears shadow media info, both static across tests.
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void longPressOnCoverSavesItToTheGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        File cover = tmp.newFile("cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String path = "/sdcard/Music/song.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Music music = new Music(100);
        music.setTitle("Song");
        music.setDisplayName(path);
        music.setDuration(60_000);
        music.setCoverPath(cover.getAbsolutePath());
        // Playback starts before the player screen is built, so the screen has a current song with
        // a cover to show.
        AudioController.getInstance().playMusicList(Collections.singletonList(music), 0);
        idle();

        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        View image = null;
        // The image view may not exist on early passes, so each pass looks it up again and
        // long-presses it until a started activity is recorded; peek leaves the intent in place.
        for (int i = 0; i < 200 && shadowOf(player).peekNextStartedActivity() == null; i++) {
            idle();
            image = player.findViewById(R.id.music_play_pager_item_image);
            if (image != null) {
                image.performLongClick();
            }
        }
        // This call takes the intent that the loop only peeked at.
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(ActivityAlbumSave.class.getName(), intent.getComponent().getClassName());

        ActivityAlbumSave save = Robolectric.buildActivity(ActivityAlbumSave.class, intent).setup().get();
        View button = save.findViewById(R.id.album_save_button);
        // Waits up to 200 passes for the save button to become enabled before clicking it.
        for (int i = 0; i < 200 && !button.isEnabled(); i++) {
            idle();
        }
        button.performClick();
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name));
        // list() returns null while the folder does not exist yet, so a null result and an empty
        // one both keep the loop going.
        for (int i = 0; i < 200 && (gallery.list() == null || gallery.list().length == 0); i++) {
            idle();
        }
        File[] saved = gallery.listFiles();
        assertEquals(1, saved.length);
        // Matching the source file's length is how the test checks that the saved file carries the
        // cover's bytes.
        assertEquals(cover.length(), saved[0].length());
    }

    private static void idle() throws InterruptedException {
        // Sleeps 10 ms of real time first, then advances the main looper 50 ms, so each pass lets
        // both other threads and delayed main-thread tasks progress.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
