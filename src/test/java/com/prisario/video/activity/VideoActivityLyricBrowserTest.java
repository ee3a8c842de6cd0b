/*
 * Opens the subtitle list for a clip, chooses its browse menu entry, and walks the browser into a
 * Subs folder under external storage. Subs holds a subfolder and three files, one of them a .txt.
 * The browser's rows are read through the shared helper from VideoActivityLyricListTest, which
 * returns their titles. Navigation loads in the background, so the test retries until the expected
 * file shows.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.util.List;

import free.mediaplayer.mp3.audio.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the subtitle list's menu, the browser opens a storage folder and lists its subtitle files. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityLyricBrowserTest {

    @Test
    public void browsingIntoAFolderListsItsSubtitles() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        File root = Environment.getExternalStorageDirectory();
        File subs = new File(root, "Subs");
        // The folder contents: a subfolder "old" plus two subtitle files and a text file, created
        // empty.
        new File(subs, "old").mkdirs();
        for (String name : new String[]{"b.ass", "a.srt", "notes.txt"}) {
            new File(subs, name).createNewFile();
        }
        MediaItem item = new MediaItem();
        // The clip file is never written; only its path is passed to the list screen.
        item.setPath(new File(root, "clip.mp4").getPath());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoActivityLyricList.launchForResult(host, item, true);
        VideoActivityLyricList listScreen = Robolectric.buildActivity(VideoActivityLyricList.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Toolbar toolbar = listScreen.findViewById(R.id.toolbar);
        // performIdentifierAction runs the browse item's handler as if it had been chosen from the
        // menu.
        toolbar.getMenu().performIdentifierAction(R.id.menu_lyric_browse, 0);
        Intent intent = shadowOf(listScreen).getNextStartedActivity();
        VideoActivityLyricBrowser browser = Robolectric.buildActivity(VideoActivityLyricBrowser.class, intent).setup().get();

        RecyclerView list = browser.findViewById(R.id.video_recyclerview);
        VideoActivityLyricListTest.waitForRows(list);
        // Every row is checked, and the row titled "Subs" is clicked to enter that folder.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.lrc_browser_item_title)).getText().toString().equals("Subs")) {
                row.performClick();
            }
        }
        List<String> titles = null;
        // Up to 300 reads, stopping once "a.srt" appears; if it never does, the last titles are
        // asserted and fail.
        for (int i = 0; i < 300; i++) {
            titles = VideoActivityLyricListTest.waitForRows(list);
            if (titles.contains("a.srt")) {
                break;
            }
        }
        // The text file is left out; the expected order is the two subtitle files, then the
        // folder.
        assertEquals("[a.srt, b.ass, old]", titles.toString());
        // The browser's directory label shows the path of the folder it entered.
        assertEquals(subs.getPath(), ((TextView) browser.findViewById(R.id.lrc_browser_dir)).getText().toString());
    }
}
