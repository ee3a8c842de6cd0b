/*
 * Tests the folder chooser reached from the scan screen and the per-folder song counts it shows.
 * The first test starts ScanSettingActivity from the scan screen's folder field and ticks one
 * folder. It hands the chooser's result back to the scan screen by hand, then checks that the
 * field shows the folder's path and that a scan picks up only that folder's song. The second test
 * scans two sibling folders whose names share a prefix and checks that each row counts only its
 * own songs.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audio.MusicUtil;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scan screen's folder choice (ScanSettingActivity): only the chosen folder is scanned. */
@RunWith(RobolectricTestRunner.class)
public class ScanSettingActivityTest {

    @Test
    public void chosenFolderIsTheOnlyOneScanned() throws Exception {
        // Robolectric's external storage directory, which both folders go under.
        File storage = Environment.getExternalStorageDirectory();
        // With storage as root, MediaStoreStandIn serves both Rock and Jazz, so only the folder
        // choice can keep Beta out.
        Screens.songs(storage, new File(storage, "Rock"), "Alpha");
        Screens.songs(storage, new File(storage, "Jazz"), "Beta");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ScanMusicActivity.class);
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class, open).setup().get();

        scan.findViewById(R.id.scan_folder).performClick();
        // The folder field's tap starts the chooser; its intent is the request the result is
        // matched against later.
        Intent request = shadowOf(scan).getNextStartedActivity();
        ScanSettingActivity folders = Robolectric.buildActivity(ScanSettingActivity.class, request).setup().get();
        // Rows load after setup, so the test waits until "Rock" is shown.
        Screens.waitForText(folders, "Rock");
        tapSelectBoxOf(folders, "Rock");
        folders.findViewById(R.id.scan_setting_path_start).performClick();
        // Start closes the chooser with RESULT_OK; its result intent carries the choice.
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());

        // Separately built activities do not pass results to each other in Robolectric, so the
        // chooser's result is delivered to the scan screen here.
        shadowOf(scan).receiveResult(request, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
        assertEquals(new File(storage, "Rock").getAbsolutePath(), ((TextView) scan.findViewById(R.id.scan_folder)).getText().toString());
        scan.findViewById(R.id.scan_start).performClick();
        // Only Rock's single song; Jazz's Beta is left out.
        Screens.waitForText(scan, "1 songs found");
        List<String> titles = new ArrayList<>();
        for (Music music : MusicDataManager.getInstance().getMusicList(MusicSet.ALL)) {
            titles.add(music.getTitle());
        }
        // The list's toString form, so exactly one title, Alpha.
        assertEquals("[Alpha]", titles.toString());
    }

    @Test
    public void aFolderCountsNoSongsOfASiblingWhoseNameStartsTheSame() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        Screens.songs(storage, new File(storage, "Rock"), "Alpha");
        // "Rock2" begins with "Rock", so counting by path prefix would credit Rock with 3 songs
        // instead of 1.
        Screens.songs(storage, new File(storage, "Rock2"), "Beta", "Gamma");
        // Fills the library before the chooser opens, so its counts have songs to report.
        MusicUtil.scan(RuntimeEnvironment.getApplication(), null);
        ScanSettingActivity folders = Robolectric.buildActivity(ScanSettingActivity.class).setup().get();
        // Waits for Rock2's count text, which appears once the rows are filled.
        List<String> texts = Screens.waitForText(folders, "2 songs");
        // collect walks views depth first, so a row's count text comes right after its name.
        assertEquals("1 song", texts.get(texts.indexOf("Rock") + 1));
        assertEquals("2 songs", texts.get(texts.indexOf("Rock2") + 1));
    }

    /** The tick box in the row that shows name. */
    private static void tapSelectBoxOf(Activity activity, String name) {
        // findText returns the name's TextView; the loop climbs to the first ancestor that holds a
        // checkbox, which is the row, and assumes one exists.
        android.view.View row = Screens.findText(activity.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.scan_setting_item_checkbox) == null) {
            row = (android.view.View) row.getParent();
        }
        row.findViewById(R.id.scan_setting_item_checkbox).performClick();
    }
}
