/*
 * Builds a small music library on disk and checks what MusicDataManager reports after
 * MusicUtil.scan reads it through the MediaStoreStandIn provider. Before each test, scanFolder
 * writes tagged silent WAV files into two folders under a fresh temporary root, points the
 * provider at that root and scans. Each test then reads the manager singleton's sets and lists,
 * and changes them through playlists, favourites and hidden flags. The helpers turn songs and sets
 * into title or name:count strings, so a whole list can be compared in one assertion.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.MusicUtil;
import media.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A scan of a folder of small WAV files through the MediaStore stand-in, then the library's sets. */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {
    /**
     * A new root for each test, deleted afterwards, so each scan sees only the files that
     * scanFolder writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept so tests can name the folder sets, which carry the folder's absolute path as their
     * name.
     */
    private File rock;
    private File jazz;

    @Before
    public void scanFolder() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        // newFolder with two names creates Music/Rock under the temporary root, and the next line
        // adds Music/Jazz beside it.
        rock = tmp.newFolder("Music", "Rock");
        jazz = tmp.newFolder("Music", "Jazz");
        // 4 s of 8 kHz 16-bit mono: 64 KB, above the default 50 KB minimum.
        writeWav(new File(rock, "a.wav"), "Alpha", "Ann", "First", "Rock", 4);
        // Ann sings Alpha on album First and Gamma on album Second, so she spans two albums while
        // Bob has one song.
        writeWav(new File(rock, "b.wav"), "Beta", "Bob", "First", "Rock", 4);
        writeWav(new File(jazz, "c.wav"), "Gamma", "Ann", "Second", "Jazz", 4);
        // 1 s is 16 KB: left out by the minimum size setting.
        writeWav(new File(jazz, "tiny.wav"), "Tiny", "Ann", "Second", "Jazz", 1);
        // The folder is set and the provider registered before the scan runs, so the scan's
        // queries cover this test's files.
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        // Four files are written but the scan counts three: tiny.wav holds only 16,000 bytes of
        // samples and falls under the minimum size.
        assertEquals(3, MusicUtil.scan(app, null));
    }

    @Test
    public void scanFillsAlbumsArtistsFoldersAndGenres() {
        MusicDataManager db = MusicDataManager.getInstance();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(db.getMusicList(MusicSet.ALL)));
        assertEquals(Arrays.asList("First:2", "Second:1"), counts(db.getMusicSets(MusicSet.ALBUM)));
        assertEquals(Arrays.asList("Ann:2", "Bob:1"), counts(db.getMusicSets(MusicSet.ARTIST)));
        // Ann is first in the artist list, and her two songs sit on two albums, First and Second.
        assertEquals(2, db.getMusicSets(MusicSet.ARTIST).get(0).getAlbumCount());
        // Folder sets are named by absolute path, and the expected order puts Jazz before Rock.
        assertEquals(Arrays.asList(jazz.getAbsolutePath() + ":1", rock.getAbsolutePath() + ":2"),
                counts(db.getMusicSets(MusicSet.FOLDER)));
        assertEquals(Arrays.asList("Jazz:1", "Rock:2"), counts(db.getMusicSets(MusicSet.GENRE)));
        Music alpha = db.getMusicList(db.getMusicSet(MusicSet.ALBUM, "First")).get(0);
        assertEquals("Alpha", alpha.getTitle());
        // Alpha is the first song of album First, found through the set looked up by type and
        // name.
        assertEquals(4000, alpha.getTrackNumber());
    }

    @Test
    public void playlistKeepsItsOrder() {
        MusicDataManager db = MusicDataManager.getInstance();
        List<Music> all = db.getMusicList(MusicSet.ALL);
        Music alpha = find(all, "Alpha");
        Music beta = find(all, "Beta");
        Music gamma = find(all, "Gamma");
        MusicSet mix = db.createSet("Mix");
        assertTrue(db.isSetNameExists("Mix"));
        // Songs go in as Gamma, Alpha, Beta, and the playlist keeps that insertion order rather
        // than sorting by title.
        assertTrue(db.addMusicToSet(Arrays.asList(gamma, alpha, beta), mix));
        // Alpha is already in Mix, so the call adds nothing and is expected to return false.
        assertFalse(db.addMusicToSet(Arrays.asList(alpha), mix));
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), titles(db.getMusicList(mix)));
        // Rewrites the stored order of the set with this id, and the next read follows it.
        db.saveSetMusicOrder(Arrays.asList(beta, gamma, alpha), mix.getId());
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), titles(db.getMusicList(mix)));
        assertEquals(Arrays.asList("Mix:3"), counts(db.getPlaylists(false)));
    }

    @Test
    public void favouritesAndHiddenFoldersChangeTheSets() {
        MusicDataManager db = MusicDataManager.getInstance();
        Music gamma = find(db.getMusicList(MusicSet.ALL), "Gamma");
        // Gamma is added to the favourites, and the read through a new FAVOURITE set then returns
        // it marked active.
        assertTrue(db.addToFavorite(Arrays.asList(gamma), 1));
        List<Music> favourites = db.getMusicList(new MusicSet(MusicSet.FAVOURITE));
        assertEquals(Arrays.asList("Gamma"), titles(favourites));
        assertTrue(favourites.get(0).isActive());

        MusicSet rockSet = db.getMusicSet(MusicSet.FOLDER, rock.getAbsolutePath());
        db.setMusicSetHidden(rockSet, true);
        // Hiding the Rock folder removes Alpha and Beta from the all-songs list and moves the
        // folder into the hidden-folders sets.
        assertEquals(Arrays.asList("Gamma"), titles(db.getMusicList(MusicSet.ALL)));
        assertEquals(Arrays.asList(jazz.getAbsolutePath() + ":1"), counts(db.getMusicSets(MusicSet.FOLDER)));
        assertEquals(Arrays.asList(rock.getAbsolutePath() + ":2"), counts(db.getMusicSets(MusicSet.HIDDEN_FOLDERS)));
        // The hidden folder stays hidden through a rescan.
        MusicUtil.scan(RuntimeEnvironment.getApplication(), null);
        // The rescan finds Alpha and Beta again, yet the all-songs count stays 1 because the
        // folder's hidden flag is kept.
        assertEquals(1, db.getMusicCount(MusicSet.ALL));

        db.setMusicSetHidden(rockSet, false);
        db.setMusicHidden(gamma, true);
        // Sorted because the check is about which songs are listed after unhiding, not their
        // order.
        assertEquals(Arrays.asList("Alpha", "Beta"), sortedTitles(db.getMusicList(MusicSet.ALL)));
        assertEquals(Arrays.asList("Gamma"), titles(db.getMusicList(MusicSet.HIDDEN_MUSIC)));
        // Gamma is still a favourite but is now hidden, and the favourite count leaves it out.
        assertEquals(0, db.getMusicCount(MusicSet.FAVOURITE));
    }

    /**
     * Throws an AssertionError that lists the titles present, so a missing song fails the test
     * with the whole list shown.
     */
    private static Music find(List<Music> list, String title) {
        for (Music music : list) {
            if (title.equals(music.getTitle())) {
                return music;
            }
        }
        throw new AssertionError(title + " not in " + titles(list));
    }

    private static List<String> titles(List<Music> list) {
        List<String> titles = new ArrayList<>();
        for (Music music : list) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    private static List<String> sortedTitles(List<Music> list) {
        List<String> titles = titles(list);
        // A null comparator sorts by String's natural order.
        titles.sort(null);
        return titles;
    }

    /**
     * Each set becomes "name:count", for example "First:2" for the album holding Alpha and Beta.
     */
    private static List<String> counts(List<MusicSet> sets) {
        List<String> out = new ArrayList<>();
        for (MusicSet set : sets) {
            out.add(set.getName() + ":" + set.getMusicCount());
        }
        return out;
    }

    /** A silent 8 kHz 16-bit mono WAV with a LIST/INFO chunk holding the tags. */
    private static void writeWav(File file, String title, String artist, String album, String genre, int seconds)
            throws IOException {
        // Builds the body of the LIST chunk: the "INFO" type followed by one sub-chunk per tag.
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write("INFO".getBytes(StandardCharsets.US_ASCII));
        String[][] tags = {{"INAM", title}, {"IART", artist}, {"IPRD", album}, {"IGNR", genre}};
        for (String[] tag : tags) {
            // Tag text is stored NUL-terminated, and the size field counts the NUL.
            byte[] text = (tag[1] + "\0").getBytes(StandardCharsets.UTF_8);
            info.write(tag[0].getBytes(StandardCharsets.US_ASCII));
            info.write(le(text.length));
            info.write(text);
            // RIFF chunks start on even offsets, so odd-length text gets one pad byte that its
            // size does not count: "Rock\0" is 5 bytes, written with size 5 and then a zero.
            if (text.length % 2 == 1) {
                info.write(0);
            }
        }
        // 8000 samples a second times 2 bytes times seconds: 4 s gives 64,000 bytes and 1 s gives
        // 16,000.
        int dataSize = 8000 * 2 * seconds;
        byte[] list = info.toByteArray();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
            // The RIFF size counts everything after itself: "WAVE" (4), the fmt header (8) and
            // body (16), the LIST header (8) and body, and the data header (8) with the samples.
            out.write(le(4 + 8 + 16 + 8 + list.length + 8 + dataSize));
            out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
            ByteBuffer fmt = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
            // The 16-byte fmt body: PCM format 1, one channel, 8000 Hz, byte rate 8000 × 2 =
            // 16000, block align 2 and 16 bits per sample, after a first int that gives the body's
            // size.
            fmt.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                    .putShort((short) 2).putShort((short) 16);
            out.write(fmt.array());
            out.write("LIST".getBytes(StandardCharsets.US_ASCII));
            out.write(le(list.length));
            out.write(list);
            out.write("data".getBytes(StandardCharsets.US_ASCII));
            out.write(le(dataSize));
            // All-zero samples, so the audio is silence of the requested length.
            out.write(new byte[dataSize]);
        }
    }

    /**
     * RIFF stores every size as a 4-byte little-endian int.
     */
    private static byte[] le(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}
