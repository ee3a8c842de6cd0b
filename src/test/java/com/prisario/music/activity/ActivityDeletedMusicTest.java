/*
 * Checks restoring from the "recently removed" screen. Two songs are inserted straight into the
 * database, and one of them does not count in the all-songs set. The screen is opened, everything
 * is selected and restored, and settle waits for both background executors and the main looper
 * after each step. The test ends once the library holds both songs, the deleted set is empty and
 * the list shows no rows.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import data.AsyncRunner;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Recently removed -> select all -> Restore: the song is back in the library, the list is empty. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDeletedMusicTest {

    /**
     * Each of three rounds queues a marker task on AsyncRunner and on the db TaskExecutor, waits
     * up to 10 s for both, then idles the main looper. This gives work that moves between the
     * background executors and the main thread time to land.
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

    private static Music song(String title, int mediaType) {
        Music music = new Music();
        music.setTitle(title);
        music.setArtist("Someone");
        music.setAlbum("Album");
        // The display name holds the song's file path.
        music.setDisplayName("/sdcard/Music/" + title + ".mp3");
        music.setMediaType(mediaType);
        MusicDataManager.getInstance().insertMusic(music);
        return music;
    }

    @Test
    public void restoreBringsRemovedSongBack() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        song("Kept", 1);
        song("Removed", 0);
        MusicSet all = new MusicSet(MusicSet.ALL);
        // Only "Kept" is counted here, so the media type 0 given to "Removed" keeps it out of the
        // all-songs set.
        assertEquals(1, MusicDataManager.getInstance().getMusicList(all).size());

        ActivityDeletedMusic screen = Robolectric.buildActivity(ActivityDeletedMusic.class).setup().get();
        settle();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // The removed song is the single row.
        assertEquals(1, list.getAdapter().getItemCount());

        screen.findViewById(R.id.main_info_selectall).performClick();
        screen.findViewById(R.id.restore_deleted_music).performClick();
        settle();

        assertEquals(2, MusicDataManager.getInstance().getMusicList(all).size());
        assertTrue(MusicDataManager.getInstance().getMusicList(new MusicSet(MusicSet.DELETED)).isEmpty());
        // The open list refreshes to empty after the restore.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
