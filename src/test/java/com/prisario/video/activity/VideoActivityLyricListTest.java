/*
 * Checks the subtitle picker under Robolectric. The test creates empty files next to a video and
 * asks the picker to launch for that video. It then builds the picker from the intent the host
 * recorded, waits for the rows, and taps one of them. The static waitForRows helper holds the
 * polling: it drains the main looper and forces a layout until at least one row has been bound,
 * because the rows are not there right after setup.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import free.mediaplayer.mp3.audio.music.R;
import settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The subtitle list offers the .srt files beside the video; a tap makes one the video's subtitle. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityLyricListTest {

    @Test
    public void listsSubtitlesBesideTheVideoAndATapChoosesOne() throws Exception {
        // Attaches the Robolectric application to AppManager before any screen is built or any
        // setting is read.
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        File video = new File(dir, "clip.mp4");
        // Only "clip.srt" and "clip.en.srt" are expected back: "other.srt" has another base name,
        // "clip.txt" has the wrong extension, and the video itself shares the folder.
        for (String name : new String[]{"clip.mp4", "clip.srt", "clip.en.srt", "other.srt", "clip.txt"}) {
            new File(dir, name).createNewFile();
        }
        MediaItem item = new MediaItem();
        item.setPath(video.getPath());
        item.setTitle("clip");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The plain host activity only records the launch; the intent read from its shadow is what
        // builds the real picker.
        VideoActivityLyricList.launchForResult(host, item, true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        VideoActivityLyricList activity = Robolectric.buildActivity(VideoActivityLyricList.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.video_recyclerview);
        List<String> titles = waitForRows(list);
        // Sorted so that row order plays no part in the check; "clip.en.srt" sorts first because
        // 'e' comes before 's' at the sixth character.
        Collections.sort(titles);
        assertEquals("[clip.en.srt, clip.srt]", titles.toString());

        // Only children that are laid out are visited, and both rows fit in the 480 by 800 layout
        // that waitForRows forced.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.music_item_title)).getText().toString().equals("clip.srt")) {
                row.performClick();
            }
        }
        // The tap must store the chosen file's full path as the subtitle keyed by the video's
        // path, set result code 1 and finish the picker.
        assertEquals(new File(dir, "clip.srt").getPath(), AppSettings.getInstance().getSubtitle(video.getPath()));
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /**
     * Polls up to 300 times with 10 ms sleeps, about three seconds, and stops after the first pass
     * that collects any title; if every pass is empty, an empty list comes back and the caller's
     * assertion fails.
     */
    static List<String> waitForRows(RecyclerView list) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 300 && titles.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // Measures and lays out by hand so the adapter's rows get bound into children without
            // a real frame being drawn.
            list.measure(480, 800);
            list.layout(0, 0, 480, 800);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView title = list.getChildAt(c).findViewById(R.id.music_item_title);
                // A row may use either title id; a row with neither would throw a
                // NullPointerException on the next line.
                if (title == null) {
                    title = list.getChildAt(c).findViewById(R.id.lrc_browser_item_title);
                }
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
