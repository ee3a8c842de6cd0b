/*
 * Checks that scanning the media library starts GenresUpdateService, and that this service
 * replaces an "Unknown" genre in the app's music table with the genre read from the file. The test
 * writes a tagged WAV file under a temporary Music folder and registers MediaStoreStandIn over
 * that folder. After the scan it takes the started intent, forces every row to "Unknown" and runs
 * the service with that intent. It then polls until the genre set shows the file's IGNR tag.
 */
package com.prisario.music.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lb.library.AppManager;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import app.audio.MusicUtil;
import data.MusicDataManager;
import media.MediaStoreStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A scan starts GenresUpdateService, which fills songs stored as "Unknown" from the system's genre table. */
@RunWith(RobolectricTestRunner.class)
public class GenresUpdateServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unknownGenreIsFilledFromTheGenreTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        // The WAV file sits in a Music subfolder of the temporary root, and setFolder points
        // MediaStoreStandIn at that root, so the scan finds this single file.
        writeWav(new File(tmp.newFolder("Music"), "a.wav"), "Alpha", "Rock");
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        MusicUtil.scan(app, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GenresUpdateService.class.getName(), started.getComponent().getClassName());

        // As on Android before 11, whose media rows have no genre column.
        MusicDataManager.getInstance().openDatabase().execSQL("UPDATE musictbl SET genres = ?", new Object[]{"Unknown"});
        // The database is closed after the raw UPDATE, so later queries through getMusicSets read
        // the rewritten rows.
        MusicDataManager.getInstance().closeDatabase();
        assertEquals("Unknown", MusicDataManager.getInstance().getMusicSets(MusicSet.GENRE).get(0).getName());
        Robolectric.buildService(GenresUpdateService.class, started).create().startCommand(0, 1);
        // The service finishes after startCommand returns, so this loop polls up to 100 times 20
        // ms, about 2 s, and stops as soon as the first genre set is no longer "Unknown".
        for (int i = 0; i < 100 && "Unknown".equals(MusicDataManager.getInstance().getMusicSets(MusicSet.GENRE).get(0).getName()); i++) {
            Thread.sleep(20);
        }
        assertEquals("Rock", MusicDataManager.getInstance().getMusicSets(MusicSet.GENRE).get(0).getName());
    }

    /** 4 s of silent 8 kHz 16-bit mono WAV with INAM and IGNR tags. */
    private static void writeWav(File file, String title, String genre) throws Exception {
        // The INFO list holds the title and the genre. It is encoded as ISO-8859-1, so each char
        // of the tag strings becomes one byte.
        String info = "INFO" + tag("INAM", title) + tag("IGNR", genre);
        byte[] list = info.getBytes(StandardCharsets.ISO_8859_1);
        // 8000 samples per second at 2 bytes each for 4 s gives 64000 bytes of silence.
        int dataSize = 8000 * 2 * 4;
        // The header is 52 bytes plus the LIST payload: 8 for RIFF and its size, 8 for "WAVEfmt ",
        // 4 for the fmt size, 16 for the fmt fields, 8 for LIST and its size, and 8 for data and
        // its size. The RIFF size is the whole file less its first 8 bytes, which gives 44 +
        // list.length + dataSize.
        ByteBuffer head = ByteBuffer.allocate(52 + list.length).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(44 + list.length + dataSize)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(list.length).put(list)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head.array());
            out.write(new byte[dataSize]);
        }
    }

    /** One INFO sub-chunk: id, little-endian size, NUL-terminated text padded to an even length. */
    private static String tag(String id, String text) {
        // The size counts the text plus its NUL and is written as one char followed by three NULs,
        // so it is correct only below 256. "Rock" gives 5, which is odd and gets a pad byte;
        // "Alpha" gives 6 and gets none.
        int size = text.length() + 1;
        return id + (char) size + "\0\0\0" + text + "\0" + (size % 2 == 1 ? "\0" : "");
    }
}
