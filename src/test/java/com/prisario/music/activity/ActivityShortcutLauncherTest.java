/*
 * Launches ActivityShortcutLauncher with each shortcut action Intent and checks the playback or
 * screen that follows. Setup scans three WAV files in two folders, Rock holding Alpha and Beta and
 * Jazz holding Gamma, with the audio permission granted. open builds the launcher from an Intent,
 * then runs 20 rounds of 50 ms simulated looper time plus a 10 ms real sleep so both posted and
 * background work settle. texts gathers the text of visible TextViews under a view, and the list
 * tests search it for song titles. tearDown releases the player and clears ShadowMediaPlayer's
 * registered media.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lb.library.AppManager;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.audio.MusicUtil;
import app.dialog.builder.ShortcutHelper;
import app.music.ui.SearchFragment;
import free.mediaplayer.mp3.audio.music.R;
import data.MusicDataManager;
import media.MediaStoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The launcher's shortcuts: shuffle all, recently added, and a pinned shortcut of one folder. */
@RunWith(RobolectricTestRunner.class)
public class ActivityShortcutLauncherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void scanSongs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        // The audio-reading permission is granted on the application shadow before any shortcut
        // runs.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        File rock = tmp.newFolder("Music", "Rock");
        File jazz = tmp.newFolder("Music", "Jazz");
        song(new File(rock, "a.wav"), "Alpha");
        song(new File(rock, "b.wav"), "Beta");
        song(new File(jazz, "c.wav"), "Gamma");
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        // Three songs must be scanned, one per file; the shuffle test expects all three in the
        // queue.
        assertEquals(3, MusicUtil.scan(app, null));
    }

    private static void song(File file, String title) throws Exception {
        TestSongs.writeWav(file, title, 4);
        // 4_000 ms of media info per file path, matching the 4-second WAV, so ShadowMediaPlayer
        // can prepare each song.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4_000, 0));
    }

    @After
    public void tearDown() {
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    private static void idle(long ms) {
        // idleFor advances the main looper's simulated clock by ms and runs the delayed messages
        // that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(ActivityShortcutLauncher.class, intent).setup().get();
        // 20 rounds of 50 ms simulated plus 10 ms real time give about 1 s of looper time and 0.2
        // s of wall time for asynchronous loading.
        for (int i = 0; i < 20; i++) {
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return activity;
    }

    private static Intent shortcut(String action) {
        // The action string alone chooses the behaviour; setClassName aims the Intent explicitly
        // at the launcher in the test application's package.
        return new Intent(action).setClassName(RuntimeEnvironment.getApplication(), ActivityShortcutLauncher.class.getName());
    }

    private static List<String> texts(View view, List<String> out) {
        // Views that are not VISIBLE are skipped with all their children, so hidden lists cannot
        // satisfy the checks; a TextView is a leaf and is not descended into.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    @Test
    public void shuffleShortcutPlaysEverySongAndCloses() {
        Activity activity = open(shortcut("com.prisario.music.ACTION_SHUFFLE"));
        // The launcher must finish itself once it has started playback.
        assertTrue(activity.isFinishing());
        assertEquals(3, AudioController.getInstance().getListSize());
        assertTrue(AudioController.getInstance().isPlaying());
    }

    @Test
    public void playShortcutResumesAndSearchShortcutOpensSearch() {
        // Starts the ALL list at index 1, lets 100 ms pass, pauses, then waits 600 ms so the pause
        // has settled before the play shortcut must resume at that same index.
        AudioController.getInstance().playMusicList(MusicDataManager.getInstance().getMusicList(MusicSet.ALL), 1);
        idle(100);
        AudioController.getInstance().pause();
        idle(600);
        Activity activity = open(shortcut("com.prisario.music.ACTION_PLAY"));
        assertTrue(activity.isFinishing());
        assertTrue(AudioController.getInstance().isPlaying());
        assertEquals(1, AudioController.getInstance().getPlayingIndex());

        ActivityShortcutLauncher search = (ActivityShortcutLauncher) open(shortcut("com.prisario.music.ACTION_SEARCH"));
        // Unlike the play shortcut, the search shortcut keeps the launcher and hosts
        // SearchFragment in its main container.
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof SearchFragment);
    }

    @Test
    public void recentlyAddedShortcutListsTheSongs() {
        Activity activity = open(shortcut("com.prisario.music.ACTION_RECENT_ADDED"));
        List<String> texts = texts(activity.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Alpha") && texts.contains("Beta") && texts.contains("Gamma"));
    }

    @Test
    public void pinnedFolderShortcutOpensThatFolder() {
        Application app = RuntimeEnvironment.getApplication();
        MusicSet jazz = null;
        // Picks the folder set whose name ends with Jazz; only one folder here has that name.
        for (MusicSet set : MusicDataManager.getInstance().getMusicSets(MusicSet.FOLDER)) {
            if (set.getName().endsWith("Jazz")) {
                jazz = set;
            }
        }
        assertTrue(ShortcutHelper.createShortcut(app, jazz));
        // The pinned shortcut's own Intent is replayed, so the test covers whatever ShortcutHelper
        // put into it; get(0) is the only pinned shortcut.
        Intent intent = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        Activity activity = open(intent);
        List<String> texts = texts(activity.getWindow().getDecorView(), new ArrayList<>());
        // Gamma, in Jazz, must be listed and Alpha, in Rock, must not.
        assertTrue(texts.toString(), texts.contains("Gamma"));
        assertFalse(texts.toString(), texts.contains("Alpha"));
    }
}
