/*
 * Checks that saving on CutActivity asks for a clip name and writes a non-empty file with that
 * name in the folder of the source video. The test writes a 4096-byte file and registers it with
 * ShadowMediaPlayer as 60 s long and with ShadowMediaExtractor as one 320 by 240 AVC track holding
 * those bytes. It opens CutActivity through CutActivity.start, clicks the toolbar's save action
 * and fills the name in CutSaveDialog. It then polls until CutSuccessDialog appears. The helpers
 * find a fragment by type and the first EditText in a view tree.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaFormat;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lb.library.AppManager;
import com.prisario.video.entity.Video;

import java.io.File;
import java.io.FileOutputStream;

import dialog.CutSaveDialog;
import dialog.CutSuccessDialog;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Save on the cut screen asks a name and writes the clip next to the video. */
@RunWith(RobolectricTestRunner.class)
public class CutActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void saveWritesTheClip() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        File file = new File(tmp.newFolder("Movies"), "clip.mp4");
        byte[] samples = new byte[4096];
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(samples);
        }
        DataSource source = DataSource.toDataSource(file.getPath());
        // ShadowMediaPlayer reports 60 s for this path, and ShadowMediaExtractor supplies the one
        // video track whose samples are the same 4096 bytes.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 240), samples);
        Video video = new Video();
        video.setPath(file.getPath());
        video.setName("clip");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CutActivity.start(host, video);
        // CutActivity.start only records an intent on the host activity, so the cut screen is
        // built from that intent.
        CutActivity activity = Robolectric.buildActivity(CutActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Save is an action view on the toolbar, so the click goes to that view and not to the
        // menu item.
        toolbar.getMenu().findItem(R.id.menu_save).getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ((CutSaveDialog) find(activity, CutSaveDialog.class)).getDialog();
        EditText name = (EditText) dialog.findViewById(android.R.id.edit);
        // The name field may not carry the id android.R.id.edit, so a search of the dialog's view
        // tree is the fallback.
        if (name == null) {
            name = findEditText(dialog.getWindow().getDecorView());
        }
        name.setText("clip_part");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The clip should carry the typed name plus the .mp4 extension and sit in the same folder
        // as the source.
        File clip = new File(file.getParentFile(), "clip_part.mp4");
        // Saving finishes asynchronously, so the loop waits up to 300 times 10 ms for
        // CutSuccessDialog before the file is checked.
        for (int i = 0; i < 300 && find(activity, CutSuccessDialog.class) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(find(activity, CutSuccessDialog.class) != null);
        assertTrue(clip.length() > 0);
    }

    /**
     * Returns the first fragment of the given type from the activity's support fragment manager,
     * or null when none is attached.
     */
    private static Fragment find(CutActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static EditText findEditText(android.view.View view) {
        // A depth-first search that returns the first EditText in child order, or null when the
        // tree holds none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
