package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.playmode.PlayMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The engine plays the queue by the play mode, moves on at each song's end and survives a restart. */
@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {
    /** Song i lasts (i + 1) * 10 s, so each completion is told apart by the clock. */
    private static final int SONGS = 3;
    private final List<Music> songs = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        for (int i = 0; i < SONGS; i++) {
            String path = "/sdcard/Music/song" + i + ".mp3";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration(i), 0));
            Music music = new Music(100 + i);
            music.setTitle("Song " + i);
            music.setDisplayName(path);
            music.setDuration(duration(i));
            songs.add(music);
        }
    }

    @After
    public void tearDown() {
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    private static int duration(int i) {
        return (i + 1) * 10_000;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the current song play to its end (plus a little for the next one to start). */
    private int finishCurrent(AudioController controller) {
        int index = controller.getPlayingIndex();
        idle(duration(index % SONGS) - controller.getPlayPosition() + 100);
        return controller.getPlayingIndex();
    }

    @Test
    public void playsTheQueueInEachPlayMode() {
        AudioController controller = AudioController.getInstance();

        controller.setAudioMode(new PlayMode(PlayMode.LOOP_ALL, PlayMode.SHUFFLE_OFF));
        controller.playMusicList(songs, 0);
        idle(50);
        assertTrue(controller.isPlaying());
        assertEquals("Song 0", controller.getCurrentMusic().getTitle());
        assertEquals(1, finishCurrent(controller));
        assertEquals(2, finishCurrent(controller));
        // Loop all: after the last song the queue starts again.
        assertEquals(0, finishCurrent(controller));
        assertTrue(controller.isPlaying());

        controller.setAudioMode(new PlayMode(PlayMode.LOOP_ONE, PlayMode.SHUFFLE_OFF));
        assertEquals(0, finishCurrent(controller));
        assertTrue(controller.isPlaying());
        // A tap on next still moves on in loop one.
        controller.playNext();
        idle(50);
        assertEquals(1, controller.getPlayingIndex());

        controller.setAudioMode(new PlayMode(PlayMode.LOOP_OFF, PlayMode.SHUFFLE_OFF));
        assertEquals(2, finishCurrent(controller));
        // Loop off: the end of the queue stops playback at the last song.
        assertEquals(2, finishCurrent(controller));
        assertFalse(controller.isPlaying());

        controller.setAudioMode(new PlayMode(PlayMode.LOOP_ALL, PlayMode.SHUFFLE_ON));
        controller.playAt(null, 0);
        idle(50);
        // Shuffle: one round plays every entry once before any repeats.
        Set<Integer> played = new HashSet<>();
        played.add(controller.getPlayingIndex());
        played.add(finishCurrent(controller));
        played.add(finishCurrent(controller));
        assertEquals(SONGS, played.size());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void restartKeepsQueueAndPosition() {
        AudioController controller = AudioController.getInstance();
        controller.playMusicList(songs, 1);
        idle(50);
        controller.seekTo(4_000, false);
        idle(1_000);
        controller.pause();
        int position = controller.getPlayPosition();
        assertTrue(position >= 4_000);

        // The app closes; the next start builds the engine from what was saved.
        controller.release();
        AudioController restarted = AudioController.getInstance();
        assertEquals(SONGS, restarted.getListSize());
        assertEquals(1, restarted.getPlayingIndex());
        assertEquals("Song 1", restarted.getCurrentMusic().getTitle());
        assertEquals(position, restarted.getPlayPosition());
        assertFalse(restarted.isPlaying());

        restarted.play();
        idle(50);
        assertTrue(restarted.isPlaying());
        assertTrue(restarted.getPlayPosition() >= position);
        // And it goes on to the next song of the saved queue.
        assertEquals(2, finishCurrent(restarted));
    }

    @Test
    public void seekingBackOutOfTheCrossFadePlaysAtFullVolumeAgain() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AudioController controller = AudioController.getInstance();
        controller.getEqualizerSettings().setCrossFade(true);
        controller.playMusicList(songs, 2);
        idle(2_000);
        ShadowMediaPlayer shadow = players.get(players.size() - 1);
        float full = shadow.getLeftVolume();
        // The last 6 s of the 30 s song fade out for the next one...
        controller.seekTo(27_000, false);
        idle(1_000);
        assertTrue(shadow.getLeftVolume() < full / 2);
        // ...and a seek back to the middle plays it at full volume again.
        controller.seekTo(10_000, false);
        idle(2_000);
        assertEquals(full, shadow.getLeftVolume(), 0.01f);
    }
}
