/*
 * Writes three small WAV files with title and album INFO tags into a temporary Music/Rock folder
 * and registers each with ShadowMediaPlayer. The folder is served through MediaStoreStandIn's
 * provider, and MusicUtil.scan imports the files into MusicDataManager. Each test opens
 * ActivityAlbumMusic from the intent its start method builds, then waits until the RecyclerView
 * shows the expected number of rows. One test checks that a tap plays the tapped song. The other
 * checks that a drag through the list's ItemTouchHelper callback changes the stored playlist
 * order.
 */
package app.music.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.AudioController;
import app.audio.MusicUtil;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;
import media.MediaStoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A set's song list on its detail screen (ActivityAlbumMusic): rows, a tap, a playlist drag. */
@RunWith(RobolectricTestRunner.class)
public class MusicSetFragment2Test {
    /**
     * TemporaryFolder makes a new root for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void scanFolder() throws IOException {
        app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        File rock = tmp.newFolder("Music", "Rock");
        writeWav(new File(rock, "a.wav"), "Alpha", "First");
        writeWav(new File(rock, "b.wav"), "Beta", "First");
        writeWav(new File(rock, "c.wav"), "Gamma", "Second");
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        // The scan has to import exactly the three written files.
        assertEquals(3, MusicUtil.scan(app, null));
    }

    @After
    public void tearDown() {
        AudioController.getInstance().release();
        // Clears the static media info that writeWav registered, so the next test starts without
        // these paths.
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void albumShowsItsSongsAndATapPlaysOne() {
        // Album "First" holds Alpha and Beta, so the list shows two rows.
        RecyclerView list = openSet(MusicDataManager.getInstance().getMusicSet(MusicSet.ALBUM, "First"), 2);
        assertEquals(Arrays.asList("Alpha", "Beta"), rowTitles(list));
        // Child 1 is Beta's row; idle lets the play request reach the controller.
        list.getChildAt(1).performClick();
        idle();
        assertEquals("Beta", AudioController.getInstance().getCurrentMusic().getTitle());
    }

    @Test
    public void playlistDragReorderIsSaved() throws Exception {
        MusicDataManager db = MusicDataManager.getInstance();
        MusicSet mix = db.createSet("Mix");
        List<Music> all = db.getMusicList(MusicSet.ALL);
        // All three scanned songs go into the new playlist, in the order getMusicList returns
        // them.
        db.addMusicToSet(all, mix);
        // The playlist's list has a header row (shuffle, sort, edit) above its 3 songs.
        RecyclerView list = openSet(mix, 4);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), rowTitles(list));

        // The drag helper the screen attached: Alpha (row 1) is dragged onto Beta (row 2), dropped.
        ItemTouchHelper.Callback callback = dragCallback(list);
        // Positions 1 and 2 hold Alpha and Beta, because position 0 is the header row.
        RecyclerView.ViewHolder alpha = list.findViewHolderForAdapterPosition(1);
        callback.onMove(list, alpha, list.findViewHolderForAdapterPosition(2));
        // onMove followed by clearView stands for dragging and dropping. The loop then waits up to
        // 100 × 20 ms of real time for the stored list to start with Beta, in case the write
        // completes on another thread.
        callback.clearView(list, alpha);
        for (int i = 0; i < 100 && !titles(db.getMusicList(mix)).get(0).equals("Beta"); i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("Beta", "Alpha", "Gamma"), titles(db.getMusicList(mix)));
    }

    /** Opens the set's screen the way the lists do and waits until its list shows rowCount rows. */
    private RecyclerView openSet(MusicSet set, int rowCount) {
        // A plain Activity only captures the Intent built by ActivityAlbumMusic.start, so the real
        // screen is built with exactly the extras the app passes.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAlbumMusic.start(from, set);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityAlbumMusic activity = Robolectric.buildActivity(ActivityAlbumMusic.class, intent).setup().get();
        RecyclerView rows = null;
        // Up to 200 rounds, each a 10 ms sleep plus a looper drain, until the list exists and has
        // rowCount children. If it never does, the assertion below reports the count it reached.
        for (int i = 0; i < 200 && (rows == null || rows.getChildCount() < rowCount); i++) {
            idle();
            rows = activity.findViewById(R.id.recyclerview);
        }
        assertEquals(rowCount, rows.getChildCount());
        return rows;
    }

    private static void idle() {
        try {
            // Real sleep gives background loading threads time to post their results before the
            // main looper is drained.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ItemTouchHelper.Callback dragCallback(RecyclerView list) throws Exception {
        // An attached ItemTouchHelper registers itself as an item decoration, so it is found among
        // the decorations. Its callback is the private field mCallback, read by reflection.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no drag helper on the list");
    }

    private static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.music_item_title);
            // Only visible title views count, so the playlist's header row adds nothing and four
            // rows give three titles.
            if (title != null && title.getVisibility() == View.VISIBLE) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    /** 4 s of silent 8 kHz 16-bit mono WAV with INAM/IPRD tags (64 KB, above the size minimum). */
    private static void writeWav(File file, String title, String album) throws IOException {
        // ISO-8859-1 turns each char 0 to 255 into one byte, so the size chars and NULs built by
        // tag() are written unchanged.
        byte[] info = ("INFO" + tag("INAM", title) + tag("IPRD", album)).getBytes(StandardCharsets.ISO_8859_1);
        // 8000 samples/s × 2 bytes × 4 s = 64 000 bytes of sample data.
        int dataSize = 8000 * 2 * 4;
        // 52 = 12 for RIFF/size/WAVE, 24 for the fmt chunk, 8 for the LIST header and 8 for the
        // data header; the info bytes sit between the LIST and data headers.
        ByteBuffer head = ByteBuffer.allocate(52 + info.length).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own field: 4 (WAVE) + 24 (fmt) + 8 + info + 8
        // + dataSize = 36 + 8 + info + dataSize. The fmt fields are PCM (1), mono (1), 8000 Hz, 16
        // 000 bytes/s (8000 × 2), block align 2 and 16 bits.
        head.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 8 + info.length + dataSize)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(info.length).put(info)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head.array());
            // Zero-filled samples are silence.
            out.write(new byte[dataSize]);
        }
        // 4000 ms matches the 4 s of samples written, so the player's duration agrees with the
        // file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    /** One INFO sub-chunk: id, little-endian size, NUL-terminated text padded to an even length. */
    private static String tag(String id, String text) {
        // The padding NUL is added when text plus terminator is odd: "Alpha" gives 6 bytes and no
        // pad, while "Beta" gives 5 and gets one pad byte. The size counts text plus terminator
        // without the pad.
        String value = text + "\0" + ((text.length() + 1) % 2 == 1 ? "\0" : "");
        int size = text.length() + 1;
        // The size is written as a 32-bit little-endian value: the low byte, the next byte, then
        // two zero bytes. This holds only for sizes below 65 536.
        return id + (char) (size & 0xff) + (char) ((size >> 8) & 0xff) + "\0\0" + value;
    }
}
