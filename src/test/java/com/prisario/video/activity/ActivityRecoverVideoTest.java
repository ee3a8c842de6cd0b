/*
 * Checks the video recycle bin end to end. Deleting through VideoActionHelper takes the only video
 * out of MediaLoader's list but keeps its file. The settings entry opens ActivityRecoverVideo,
 * where the video is listed; selecting it and pressing restore lists it again and leaves the bin
 * empty. Results arrive late, so the test polls, and each poll sleeps, runs the main looper and
 * lays the list out again.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import app.video.VideoActionHelper;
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

/** A video deleted from the library waits in the recycle bin; selected there and restored, it is listed again. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRecoverVideoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deletedVideoIsRestored() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        // The app can see the media only with READ_MEDIA_VIDEO, so the permission is granted
        // first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        File video = new File(tmp.newFolder("Movies"), "Trip.mp4");
        // The file holds 2048 zero bytes, and its content is never read.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);

        // deleted from the library the way the video menus delete
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
        VideoActionHelper.delete(settings, MediaLoader.loadVideos(false));
        assertEquals(0, MediaLoader.loadVideos(false).size());
        // The file is still on disk after the delete, which is what makes the later restore
        // possible.
        assertTrue(video.exists());

        settings.findViewById(R.id.layout_settings_find_delete_videos).performClick();
        // The activity is built from the intent that the settings click started, so it gets
        // whatever extras the settings screen set.
        ActivityRecoverVideo activity = Robolectric.buildActivity(ActivityRecoverVideo.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // A RecyclerView creates child views only when it is laid out, so each of up to 300 tries
        // sleeps, runs the main looper and lays the list out again. A raw 480 as a measure spec
        // carries the UNSPECIFIED mode, and layout then fixes the bounds at 480 by 800.
        for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
            idle();
            list.measure(480, 800);
            list.layout(0, 0, 480, 800);
        }
        assertEquals(1, list.getChildCount());
        // Clicking the single row selects it, so restore acts on this video.
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.btn_restore).performClick();
        List<MediaItem> listed = MediaLoader.loadVideos(false);
        // The restored video shows up only after work posted to the main looper has run, so
        // loadVideos is polled up to 300 times.
        for (int i = 0; i < 300 && listed.isEmpty(); i++) {
            idle();
            listed = MediaLoader.loadVideos(false);
        }
        assertEquals(1, listed.size());
        assertEquals(video.getAbsolutePath(), listed.get(0).getPath());
        assertEquals(0, MediaLoader.getRecycledMedia(1).size());
    }

    static void idle() {
        try {
            // The real sleep gives other threads 10 ms to run before the main looper runs whatever
            // they posted.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
