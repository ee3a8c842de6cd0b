/*
 * Launches whichever activity the package manager's launch intent names, as the system does,
 * against three WAV songs written to a temporary folder. The songs are served through the
 * MediaStoreStandIn content provider pointed at that folder. One test checks the tab labels, the
 * scanned titles and the drawer's scan entry. The other checks that the playlists tab's hint
 * closes and that the chosen tab is saved in MusicPreferences and restored on the next launch.
 * idle and waitForText pump the main looper with real sleeps and collect the texts of visible
 * TextViews.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.AppManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.dialog.builder.MusicPreferences;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The launcher from the manifest's launcher intent: library tabs with the songs of the first-start scan. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void writeSongs() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        // Grants the audio-reading permission the first-start scan needs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        File folder = tmp.newFolder("Music");
        TestSongs.writeWav(new File(folder, "a.wav"), "Alpha", 4);
        TestSongs.writeWav(new File(folder, "b.wav"), "Beta", 4);
        TestSongs.writeWav(new File(folder, "c.wav"), "Gamma", 4);
        // The folder is set before the provider is registered under its authority, so its queries
        // read these files.
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the resolved launch intent, so the test follows the manifest rather
        // than a hard-coded activity.
        Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    @Test
    public void launcherShowsTabsWithScannedSongs() throws Exception {
        Activity activity = launch().get();
        List<String> texts = waitForText(activity, "Gamma");
        // The tab labels are checked in upper case, as the tab strip shows them.
        assertTrue(texts.toString(), texts.contains("TRACKS") && texts.contains("ALBUMS") && texts.contains("PLAYLISTS"));
        assertTrue(texts.toString(), texts.contains("Alpha") && texts.contains("Beta"));
        // The drawer holds the side menu; its scan entry opens the scan screen.
        activity.findViewById(R.id.slidingmenu_scan).performClick();
        // The click starts ScanMusicActivity, read from the launcher's next started intent.
        assertEquals(ScanMusicActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenTabComesBack() throws Exception {
        ActivityController<Activity> first = launch();
        waitForText(first.get(), "Gamma");
        TabLayout tabs = first.get().findViewById(R.id.tab_layout);
        // The playlists tab shows its drag-sort hint once; its button closes it.
        tabs.getTabAt(4).select();
        idle(10);
        first.get().findViewById(R.id.gide_button).performClick();
        idle(10);
        // After its button is clicked, the hint is gone from the view hierarchy.
        assertEquals(null, first.get().findViewById(R.id.gide_button));
        tabs.getTabAt(1).select();
        idle(10);
        // Running the first launch through pause, stop and destroy leaves tab 1 saved as the tab
        // id.
        first.pause().stop().destroy();
        assertEquals(1, MusicPreferences.getInstance().getTabId());

        Activity second = launch().get();
        idle(10);
        // The new launch's pager opens on the saved tab, 1.
        assertEquals(1, ((ViewPager2) second.findViewById(R.id.pager)).getCurrentItem());
    }

    private static void idle(int rounds) throws InterruptedException {
        // Each round runs due main-looper tasks, then sleeps 20 ms so other threads can post their
        // results.
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Idles until a shown TextView says text; returns every shown text. */
    private static List<String> waitForText(Activity activity, String text) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        // Up to 200 rounds, about 4 s of sleep. The list is refilled from scratch each round, so
        // it always holds the current screen. On timeout the last snapshot is returned for the
        // caller's assertion to print.
        for (int i = 0; i < 200 && !texts.contains(text); i++) {
            idle(1);
            texts.clear();
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> out) {
        // Invisible and gone views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons extend TextView, so their labels are collected too.
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
