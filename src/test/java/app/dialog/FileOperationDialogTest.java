/*
 * Checks the confirm dialog behind the song menus for two of its modes. Mode 1 with the extra box
 * ticked deletes the song's file and its rows, including its playlist entry. Mode 2 on a playlist
 * only removes the song from that list. Each confirmation shows a CommonDialog on a bare host
 * activity, taps OK, then waits for the AsyncRunner thread and the main looper before the data is
 * checked.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.lb.library.AppManager;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import builder.DefaultMusicSetBuilder;
import data.AsyncRunner;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The confirm dialog of the song menus: delete from device, remove from a playlist. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationDialogTest {
    /**
     * A bare BaseActivity subclass whose only job here is to provide the support fragment manager
     * that shows the dialog.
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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shows the dialog, optionally ticks the extra box, confirms, and waits for the background
     * work the confirmation starts.
     */
    private static void confirm(Screen screen, int mode, DefaultMusicSetBuilder builder, boolean deleteFiles) throws Exception {
        CommonDialog dialog = CommonDialog.newInstance(mode, builder);
        dialog.show(screen.getSupportFragmentManager(), null);
        // Running the main looper creates the fragment's view; getView would still be null before
        // this.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        if (deleteFiles) {
            // Tapping the extra layout ticks the box that makes mode 1 delete the file as well.
            dialog.getView().findViewById(R.id.dialog_commen_extra_layout).performClick();
        }
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        // The latch task is queued after the work the OK tap started, so when it runs that work is
        // taken as done.
        CountDownLatch latch = new CountDownLatch(1);
        AsyncRunner.execute(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // A second idle runs whatever the background work posted back to the main thread.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private Music addSong(String name) throws Exception {
        // A real empty file in the temporary folder, so a delete can be seen on disk; its absolute
        // path becomes the display name.
        File file = tmp.newFile(name);
        Music music = new Music();
        music.setTitle(name);
        music.setDisplayName(file.getAbsolutePath());
        // Media type 1 marks the song as audio in the library, the kind the ALL count below
        // covers.
        music.setMediaType(1);
        MusicDataManager.getInstance().insertMusic(music);
        return music;
    }

    @Test
    public void deleteAndRemoveFromPlaylist() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        Music kept = addSong("kept.mp3");
        Music gone = addSong("gone.mp3");
        MusicSet playlist = MusicDataManager.getInstance().createSet("Mix");
        java.util.List<Music> both = new java.util.ArrayList<>();
        both.add(kept);
        both.add(gone);
        // Both songs go into the playlist first, so each step below can be checked by the count
        // going from 2 to 1 to 0.
        MusicDataManager.getInstance().addMusicToSet(both, playlist);

        // Type 1 (delete from device) with the box ticked: the file and the song's rows go, also from the playlist.
        confirm(screen, 1, new DefaultMusicSetBuilder().setMusic(gone), true);
        assertFalse(new File(gone.getDisplayName()).exists());
        // The playlist drops to one entry, so deleting from the device also removed the song's
        // playlist row.
        assertEquals(1, MusicDataManager.getInstance().getMusicList(playlist).size());

        // Type 2 on a playlist: the song leaves the list but stays on the device and in the library.
        confirm(screen, 2, new DefaultMusicSetBuilder().setMusic(kept).setMusicSet(playlist), false);
        assertEquals(0, MusicDataManager.getInstance().getMusicList(playlist).size());
        assertTrue(new File(kept.getDisplayName()).exists());
        // The library keeps kept.mp3 only; gone.mp3 was removed there by the first step.
        assertEquals(1, MusicDataManager.getInstance().getMusicList(MusicSet.ALL).size());
    }
}
