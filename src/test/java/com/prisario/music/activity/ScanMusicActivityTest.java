/*
 * Drives the scan flow from the folder list's footer. Before each test, four wav files are written
 * into a temporary Music folder, and MediaStoreStandIn is pointed at the temporary root and
 * registered as a content provider. The test wires a footer inflated in a plain host activity and
 * taps its scan button, then builds the ScanMusicActivity it started. It waits for the screen's
 * status text, which changes from 3 to 4 songs once the size filter is turned off and the scan is
 * run again.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lb.library.AppManager;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.IOException;

import app.ui.FolderFooterHolder;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;
import media.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The folder list's scan button opens the scan screen, which scans at once; a changed filter rescans. */
@RunWith(RobolectricTestRunner.class)
public class ScanMusicActivityTest {
    /**
     * A fresh folder for each test, so files from one test never reach the next scan.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void writeSongs() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        // Three songs with the length argument 4, which the scans below must find.
        File folder = tmp.newFolder("Music");
        TestSongs.writeWav(new File(folder, "a.wav"), "Alpha", 4);
        TestSongs.writeWav(new File(folder, "b.wav"), "Beta", 4);
        TestSongs.writeWav(new File(folder, "c.wav"), "Gamma", 4);
        // 16 KB: below the default 50 KB minimum size.
        TestSongs.writeWav(new File(folder, "tiny.wav"), "Tiny", 1);
        // Points at the root rather than at Music, so the scan has to descend into the subfolder.
        MediaStoreStandIn.setFolder(tmp.getRoot());
        // Registers the provider under its authority, so queries the scan makes through the
        // content resolver reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
    }

    @Test
    public void footerScanButtonScansAndFiltersApply() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The FrameLayout supplies layout params for the inflation, but attachToRoot false leaves
        // the footer unattached.
        View footer = LayoutInflater.from(host).inflate(R.layout.fragment_folder_footer, new FrameLayout(host), false);
        // The holder is created only for what its constructor does to footer; the object itself is
        // not kept.
        new FolderFooterHolder(footer);
        footer.findViewById(R.id.folder_footer_scan).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        // The tap must start ScanMusicActivity, checked by the class name in the started intent.
        assertEquals(ScanMusicActivity.class.getName(), started.getComponent().getClassName());

        // Built from the started intent so the screen receives the same extras the footer sent.
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class, started).setup().get();
        TextView state = scan.findViewById(R.id.scan_state);
        // No start tap is needed; tiny.wav is below the minimum size, so 3 of the 4 files count.
        waitFor(state, "3 songs found");
        // The library's total agrees with the screen's count.
        assertEquals(3, MusicDataManager.getInstance().getMusicCount(MusicSet.ALL));

        // Small files are kept once their filter is off.
        scan.findViewById(R.id.scan_ignore_size).performClick();
        // Starts a second scan with the size filter now off.
        scan.findViewById(R.id.scan_start).performClick();
        waitFor(state, "4 songs found");
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 s. The real sleep lets the scan's background work
     * advance, and idling runs the UI updates it posts. The final assertEquals reports the text
     * that was shown if the wait ran out.
     */
    private static void waitFor(TextView view, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !text.contentEquals(view.getText()); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(text, view.getText().toString());
    }
}
