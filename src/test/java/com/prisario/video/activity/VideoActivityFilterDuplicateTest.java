/*
 * Finds byte-identical videos from the settings screen's duplicate filter and deletes one of the
 * pair. Two files get the same 4096 bytes of value 7, and a third gets value 9. The provider
 * serves the temporary root. The duplicate screen is built from the intent the settings row
 * started, and the test idles until its list has rows. The ViewFlipper's displayed child shows
 * which state the screen is in: 1 with results listed, 2 after the delete.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import free.mediaplayer.mp3.audio.music.R;
import media.MediaStoreStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Two videos with the same contents are listed as duplicates; deleting the selected one removes its file. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityFilterDuplicateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sameVideosAreFoundAndOneIsDeleted() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        File dir = tmp.newFolder("Movies");
        // Different names with identical contents, so the pair can only be matched by its bytes.
        File first = write(new File(dir, "Clip.mp4"), 7);
        File copy = write(new File(dir, "Clip copy.mp4"), 7);
        write(new File(dir, "Other.mp4"), 9);
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);

        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
        settings.findViewById(R.id.layout_settings_filter_duplicate).performClick();
        VideoActivityFilterDuplicate activity = Robolectric.buildActivity(VideoActivityFilterDuplicate.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Up to 300 rounds of the shared idle helper plus a 480 by 800 layout, stopping at the
        // first row.
        for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
            ActivityRecoverVideoTest.idle();
            list.measure(480, 800);
            list.layout(0, 0, 480, 800);
        }
        // Child 1 of the flipper is the one the test expects while results are listed.
        assertEquals(1, flipper.getDisplayedChild());
        // a group header and the two same videos; the other video is no duplicate
        assertEquals(3, list.getChildCount());

        // Row 2 is the second video under the header at row 0; selecting it marks it for deletion.
        list.getChildAt(2).performClick();
        activity.findViewById(R.id.delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog's positive button carries out the delete.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityRecoverVideoTest.idle();

        // Exactly one of the pair remains: true only when one file exists and the other does not.
        assertTrue(first.exists() != copy.exists());
        // With one of the pair gone, no duplicates are left and the flipper moves to child 2.
        assertEquals(2, flipper.getDisplayedChild());
    }

    /**
     * Writes 4096 bytes all equal to fill; equal fill values give byte-identical files.
     */
    private static File write(File file, int fill) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = new byte[4096];
            java.util.Arrays.fill(bytes, (byte) fill);
            out.write(bytes);
        }
        return file;
    }
}
