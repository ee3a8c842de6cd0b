package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.soundclip.SoundWaveView;
import com.prisario.music.model.soundclip.TimeEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.audio.AudioController;
import app.audio.MusicUtil;
import common.AudioPaths;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;
import media.MediaStoreStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The song menu's "Trim": a 4 s WAV is cut to 0.5 s - 1.5 s and saved as a new song. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAudioEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // The controller is a process-wide singleton, so it is released after each test to keep
        // playback state from carrying into the next one.
        AudioController.getInstance().release();
    }

    @Test
    public void trimmedWavIsSavedShorterAndAddedToTheLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        File song = new File(tmp.newFolder("Music"), "Alpha.wav");
        // 32000 samples at 8000 Hz is 4 s of audio, which gives a 44 + 64000 = 64044 byte file.
        writeWav(song, 8000, 32000);
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        MusicUtil.scan(app, null);
        Music music = MusicDataManager.getInstance().getMusicList(new MusicSet(MusicSet.ALL)).get(0);
        // Gives the shadow media player a 4000 ms duration for this exact path, matching the
        // file's 4 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));

        Activity host = Robolectric.setupActivity(Activity.class);
        ActivityAudioEditor.startEditor(host, music);
        // startEditor only sends an intent from the host; the test reads that intent back and
        // builds the editor from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityAudioEditor editor = Robolectric.buildActivity(ActivityAudioEditor.class, intent).setup().get();
        SoundWaveView wave = editor.findViewById(R.id.audio_editor_wave);
        // The time fields are set only after the wave view holds the decoded sound file.
        waitFor(() -> wave.getSoundFile() != null);

        TimeEditText start = editor.findViewById(R.id.audio_editor_start_time);
        TimeEditText end = editor.findViewById(R.id.audio_editor_end_time);
        start.setText("00:00.50");
        // commitInput applies the typed text to the wave view; 0.50 s to 1.50 s gives the 1000 ms
        // clip checked below.
        start.commitInput();
        end.setText("00:01.50");
        end.commitInput();
        assertEquals(1000, wave.getClipDuration());
        // The frame span of the selection is kept to predict the output size.
        int frames = wave.getEndFrame() - wave.getStartFrame();

        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0);
        // Idling lets the save dialog show before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alert_positive).performClick();
        // The output name is the source's base name plus "_cut", joined straight onto the
        // directory string.
        File clip = new File(AudioPaths.getDirectory() + "Alpha_cut.wav");
        waitFor(editor::isFinishing);

        assertTrue(clip.exists());
        // The expected size is a 44-byte header plus frames × 1024 samples × 2 bytes, so each
        // frame is taken to hold 1024 mono 16-bit samples.
        assertEquals(44 + frames * 1024 * 2, clip.length());
        assertTrue(clip.length() < song.length());
        List<Music> all = MusicDataManager.getInstance().getMusicList(new MusicSet(MusicSet.ALL));
        // The new library entry is found by a display name equal to the clip's absolute path.
        assertTrue(all.stream().anyMatch(m -> clip.getAbsolutePath().equals(m.getDisplayName())));
    }

    /**
     * Polls at most 100 times with 50 ms sleeps, idling the main looper each round (about 5 s in
     * all). The final assert makes a timeout fail the test instead of letting it go on.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A mono 16 bit PCM WAV of the given samples (a rising and falling tone). */
    private static void writeWav(File file, int rate, int samples) throws IOException {
        // 44 header bytes plus 2 bytes for each 16-bit sample.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        // PCM format 1, one channel, byte rate of rate × 2 and block align of 2, since each frame
        // is one 16-bit sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // The amplitude grows linearly from 0 toward 8000, which stays well inside the short
            // range.
            b.putShort((short) (Math.sin(i * 0.1) * 8000 * i / samples));
        }
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(b.array());
        }
    }
}
