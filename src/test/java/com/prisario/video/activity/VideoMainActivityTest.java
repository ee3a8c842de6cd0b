/*
 * Tests the video main screen. One test serves a single 1 KB file through MediaStoreStandIn, waits
 * for its row and taps it; it then checks that the player screen is started with that file as the
 * current item. The other test pauses a queued video and recreates the screen. It checks that the
 * player keeps the same audio session. The idle helper pairs a short real sleep with draining the
 * main looper, so work posted from other threads has time to reach the looper.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import app.sleep.PlayerManager;
import free.mediaplayer.mp3.audio.music.R;
import media.MediaStoreStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The video screen lists the videos MediaStore serves; a tap opens the player with that video. */
@RunWith(RobolectricTestRunner.class)
public class VideoMainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsFolderVideosAndATapOpensThePlayer() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // The row must show the file name without its extension, "Holiday Trip".
        File video = new File(tmp.newFolder("Movies"), "Holiday Trip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);

        VideoMainActivity activity = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Up to 300 rounds of idling and forced layout, stopping as soon as the first row is
        // bound.
        for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
            idle();
            list.measure(480, 800);
            list.layout(0, 0, 480, 800);
        }
        assertEquals(1, list.getChildCount());
        TextView title = list.getChildAt(0).findViewById(R.id.video_item_title);
        assertEquals("Holiday Trip", title.getText().toString());

        list.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.prisario.video.activity.VideoPlayActivity", intent.getComponent().getClassName());
        // The click must both start the player activity and make the tapped file the current item
        // of the shared PlayerManager.
        assertEquals(video.getAbsolutePath(), PlayerManager.getInstance().getCurrentItem().getPath());
    }

    @Test
    public void turningTheScreenKeepsThePausedVideoOpen() throws InterruptedException {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        // VideoPlayActivityTest.video also registers fake media info with ShadowMediaPlayer, so
        // play can prepare a path that has no real file.
        PlayerManager.getInstance().setQueue(Collections.singletonList(VideoPlayActivityTest.video("/sdcard/Movies/paused.mp4")), 0);
        PlayerManager.getInstance().play();
        idle();
        PlayerManager.getInstance().pause();
        ActivityController<VideoMainActivity> controller = Robolectric.buildActivity(VideoMainActivity.class).setup();
        // The session id stands for the player instance: the test passes only if recreate leaves
        // the same id in place.
        int session = PlayerManager.getInstance().getAudioSessionId();

        controller.recreate();
        // The exit task would free the player on the task thread.
        Thread.sleep(300);
        assertEquals(session, PlayerManager.getInstance().getAudioSessionId());
        // Torn down by hand, and ShadowMediaPlayer's static state is reset, because the
        // PlayerManager singleton and the registered media info outlive this test.
        controller.pause().stop().destroy();
        PlayerManager.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * A 10 ms real sleep comes first, so other threads can post before the looper is drained; an
     * interruption becomes an AssertionError, so callers need no throws clause.
     */
    private static void idle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
