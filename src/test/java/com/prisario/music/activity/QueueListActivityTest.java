/*
 * Checks that the queue screen lists the playing queue, shows its position and size in the toolbar
 * title, and shrinks both when a row's delete button is tapped. The test loads three songs into
 * the AudioController singleton and starts playback at the first one. It then builds
 * QueueListActivity, lays out its list so rows exist, and deletes the last row. tearDown clears
 * the shared player state so later tests start empty.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import free.mediaplayer.mp3.audio.music.R;

/** The older queue screen lists the queue, counts it in the title and deletes a row from it. */
@RunWith(RobolectricTestRunner.class)
public class QueueListActivityTest {

    @After
    public void tearDown() {
        // AudioController is a process-wide singleton, so without release the queue built here
        // would still be there in the next test.
        AudioController.getInstance().release();
        // Drops the media info registered through addMediaInfo, which ShadowMediaPlayer keeps in
        // static state across tests.
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void deleteTakesTheSongOutOfTheQueue() {
        // Attaches the Robolectric application to AppManager before any playback or screen is
        // built.
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        List<Music> songs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            String path = "/sdcard/Music/q" + i + ".mp3";
            // Registers each path with a 60 000 ms duration so ShadowMediaPlayer can prepare it
            // when the controller plays it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60_000, 0));
            // Ids run 200, 201, 202 for i = 0, 1, 2.
            Music music = new Music(200 + i);
            music.setTitle("Song " + i);
            music.setDisplayName(path);
            music.setDuration(60_000);
            songs.add(music);
        }
        // Starting at index 0 is what makes the title's position 1.
        AudioController.getInstance().playMusicList(songs, 0);
        QueueListActivity activity = Robolectric.buildActivity(QueueListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // A RecyclerView creates no rows until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Index 0 shown as position 1 of the three queued songs.
        assertEquals("Play queue(1/3)", toolbar.getTitle().toString());

        // Position 2 is "Song 2", not the playing song, so the shown position stays 1 after the
        // delete.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, AudioController.getInstance().getMusicList(true).size());
        assertEquals(2, list.getAdapter().getItemCount());
        // The position is unchanged and the size drops from 3 to 2.
        assertEquals("Play queue(1/2)", toolbar.getTitle().toString());
    }
}
