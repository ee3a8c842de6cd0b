/*
 * Checks that a playlist's custom cover is written scaled down to the app's artwork file with its
 * path stored on the playlist, and that a reset deletes that file and clears the stored path. Save
 * and reset both finish on the AsyncRunner thread, so the test waits on that thread after each
 * one.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lb.library.AppManager;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import data.AsyncRunner;
import data.MusicDataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A playlist's own cover: kept scaled down with its path in the database, and reset again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtworkDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Queues a latch task after the earlier work and waits for it. The test relies on AsyncRunner
     * running tasks in queue order, so once the latch opens the save or reset has finished. The
     * 10-second limit turns a hang into a failure.
     */
    private static void awaitDataThread() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        AsyncRunner.execute(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    /**
     * Reads the playlists again from the data manager, so the cover path comes from stored data,
     * not from the object the test holds. Returns null if the id is missing.
     */
    private static MusicSet findPlaylist(int id) {
        for (MusicSet set : MusicDataManager.getInstance().getPlaylists(true)) {
            if (set.getId() == id) {
                return set;
            }
        }
        return null;
    }

    @Test
    public void playlistCoverIsKeptAndReset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        MusicSet playlist = MusicDataManager.getInstance().createSet("Road trip");
        File picture = tmp.newFile("big.png");
        // A 2:1 picture, so the result can be checked exactly: 3000 / 1500 = 2, and a 1024-pixel
        // long side gives 1024 / 2 = 512.
        Bitmap big = Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888);
        // Try-with-resources closes the stream, so the PNG is complete on disk before saveArtwork
        // reads it.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArtworkRequest request = ArtworkRequest.ofSet(playlist);

        // A result of another screen (ActivityTheme's pick, code 1) is not a cover change.
        ArtworkDialog.handleActivityResult(null, 1, -1, null);
        // Checked before any save, so this shows the foreign result did not store a cover.
        assertFalse(request.hasCustomArtwork(app));

        ArtworkDialog.saveArtwork(app, request, Uri.fromFile(picture));
        awaitDataThread();
        File cover = request.getArtworkFile(app);
        assertTrue(cover.exists());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, which gives the size without loading the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cover.getPath(), options);
        // The longer side is brought down to 1024 pixels, keeping the shape.
        assertEquals(1024, options.outWidth);
        assertEquals(512, options.outHeight);
        // The playlist stores the cover file's absolute path.
        assertEquals(cover.getAbsolutePath(), findPlaylist(playlist.getId()).getCoverPath());

        // Reset works on the same request, so it removes the file that save wrote.
        ArtworkDialog.resetArtwork(app, request);
        awaitDataThread();
        assertFalse(cover.exists());
        assertNull(findPlaylist(playlist.getId()).getCoverPath());
    }
}
