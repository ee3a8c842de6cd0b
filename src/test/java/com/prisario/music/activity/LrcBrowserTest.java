/*
 * setUp inserts the song "Night Drive" into MusicDataManager. It also creates a Lyrics folder
 * under external storage holding a Sub folder, old.lrc and notes.txt, so the tests can check that
 * listings show folders and .lrc files but not other files. Two browse screens are tested: the
 * newer one reached from the lyric list's menu, and an older one started directly. Each test
 * browses into Lyrics, steps back, goes in again, picks old.lrc and checks the path stored for the
 * song through ActivityLyricListTest.storedLyricPath.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Browsing the storage's folders for a .lrc and choosing it makes it the song's lyric. */
@RunWith(RobolectricTestRunner.class)
public class LrcBrowserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Music music;
    private File lrc;

    @Before
    public void songAndLyricFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        music = new Music(0);
        music.setTitle("Night Drive");
        // The display name is the path of a real file in the temporary folder.
        music.setDisplayName(folder.newFile("Night Drive.mp3").getAbsolutePath());
        MusicDataManager.getInstance().insertMusic(music);
        File lyrics = new File(Environment.getExternalStorageDirectory(), "Lyrics");
        new File(lyrics, "Sub").mkdirs();
        lrc = new File(lyrics, "old.lrc");
        // Both files must be newly created; createNewFile returns false if a file already exists.
        assertTrue(lrc.createNewFile() && new File(lyrics, "notes.txt").createNewFile());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times with a 20 ms sleep, about 5 s of wall time, idling the main
        // looper each round. It returns quietly on timeout, which is why each wait is followed by
        // an assertion.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void lyricListMenuBrowsesToAnLrcAndChoosesIt() throws Exception {
        ActivityLyricList.openLyricList(RuntimeEnvironment.getApplication(), music);
        ActivityLyricList list = Robolectric.buildActivity(ActivityLyricList.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Toolbar listBar = list.findViewById(R.id.toolbar);
        listBar.getMenu().performIdentifierAction(R.id.menu_lyric_browse, 0);
        ActivityLrcBrowser browser = Screens.next(list, ActivityLrcBrowser.class);

        Screens.tapText(browser, "Lyrics");
        Toolbar toolbar = browser.findViewById(R.id.toolbar);
        // Entering a folder shows its name as the toolbar title.
        waitFor(() -> "Lyrics".contentEquals(toolbar.getTitle()));
        List<String> texts = Screens.waitForText(browser, "old.lrc");
        // The listing must show the Sub folder and old.lrc but leave out notes.txt.
        assertTrue(texts.toString(), texts.contains("Sub") && !texts.contains("notes.txt"));
        // Back climbs to the top folder first.
        browser.onBackPressed();
        // Back leaves the folder, so the title changes while the screen stays open.
        waitFor(() -> !"Lyrics".contentEquals(toolbar.getTitle()));
        assertTrue(!browser.isFinishing());

        Screens.tapText(browser, "Lyrics");
        Screens.tapText(browser, "old.lrc");
        waitFor(() -> lrc.getAbsolutePath().equals(ActivityLyricListTest.storedLyricPath(music.getMusicId())));
        assertEquals(lrc.getAbsolutePath(), ActivityLyricListTest.storedLyricPath(music.getMusicId()));
        // Choosing a file closes both the browser and the lyric list beneath it.
        assertTrue(browser.isFinishing() && list.isFinishing());
    }

    @Test
    public void olderBrowseScreenOpensAFolderAndChoosesAnLrc() throws Exception {
        // A plain activity used only as the starting point.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ActivityLrcBrowse.start(host, music);
        ActivityLrcBrowse browse = Screens.next(host, ActivityLrcBrowse.class);
        TextView dir = browse.findViewById(R.id.lrc_browser_dir);
        String top = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The older screen opens at the external storage root and shows its path.
        assertEquals(top, dir.getText().toString());

        Screens.tapText(browse, "Lyrics");
        // After tapping, the shown path is the Lyrics folder, the parent of old.lrc.
        assertEquals(lrc.getParent(), dir.getText().toString());
        List<String> texts = Screens.waitForText(browse, "old.lrc");
        assertTrue(texts.toString(), texts.contains("Sub") && !texts.contains("notes.txt"));
        browse.onBackPressed();
        assertEquals(top, dir.getText().toString());

        Screens.tapText(browse, "Lyrics");
        Screens.tapText(browse, "old.lrc");
        waitFor(() -> lrc.getAbsolutePath().equals(ActivityLyricListTest.storedLyricPath(music.getMusicId())));
        assertEquals(lrc.getAbsolutePath(), ActivityLyricListTest.storedLyricPath(music.getMusicId()));
        // Choosing the file stores it and closes the screen.
        assertTrue(browse.isFinishing());
    }
}
