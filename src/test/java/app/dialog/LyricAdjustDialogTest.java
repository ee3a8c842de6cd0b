/*
 * Drives lyric timing end to end on Robolectric's paused main looper. A stored song is played, the
 * full-lyric fragment is attached, and its view's renderer is swapped for a proxy that records the
 * time it receives. The settings dialog then leads to the adjust dialog, whose forward and back
 * buttons get real taps. The result is read three ways: getCoverIndex on the controller's current
 * song, the time the proxy last saw, and getCoverIndex on the song read back from
 * MusicDataManager. The AudioController singleton is released after each test.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.AppManager;
import com.prisario.music.activity.QueueListActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.lrc.view.LyricView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;

import app.audio.AudioController;
import app.lyric.LyricRenderer;
import app.music.ui.FullLyricFragment;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

/** Lyric settings > timing: each "faster" step moves the song's lyric 100 ms; it is saved and the lyric shifts. */
@RunWith(RobolectricTestRunner.class)
public class LyricAdjustDialogTest {

    @After
    public void tearDown() {
        // AudioController is a process-wide singleton, so releasing it stops this test's playing
        // list from reaching the next test.
        AudioController.getInstance().release();
    }

    private static void idle(long ms) {
        // Runs the main-looper tasks that fall due within the next ms of simulated time; posted
        // delays only elapse when this is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tap(View view) {
        // Both events share downTime t, and the up comes 50 ms after the down at the same point,
        // so the view gets a tap through its touch handling rather than through performClick.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void offsetIsSavedForTheSongAndShiftsTheLyric() {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        Music music = new Music(7);
        music.setTitle("Song");
        music.setDisplayName("/sdcard/Music/song.mp3");
        music.setDuration(60_000);
        MusicDataManager.getInstance().insertMusic(music);
        QueueListActivity activity = Robolectric.buildActivity(QueueListActivity.class).setup().get();
        FullLyricFragment lyric = new FullLyricFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lyric).commitNow();
        AudioController.getInstance().playMusicList(Collections.singletonList(music), 0);
        idle(100);
        LyricView lyricView = lyric.getView().findViewById(R.id.full_lyric_view);
        // Waits for the fragment to give the view its renderer. Each round of at most 100 sleeps
        // 20 ms of real time for the background load and then idles the looper so the result is
        // delivered.
        for (int i = 0; i < 100 && lyricView.getRenderer() == null; i++) {
            SystemClock.sleep(20); // the song's lyric (none here) loads off the main thread
            idle(20);
        }
        // The lyric view draws through a renderer that records the time it is given.
        long[] shown = {-1};
        // setCurrentTime stores its argument in shown[0], methods returning boolean answer false,
        // and all others answer null. shown starts at -1 so the final check fails if no time
        // arrived, and it is a one-element array because the lambda can only capture effectively
        // final locals.
        lyricView.setRenderer((LyricRenderer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{LyricRenderer.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setCurrentTime")) {
                        shown[0] = (Long) args[0];
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
        // A position of 10 000 ms; with +200 ms of offset the renderer is expected to get 10 200.
        lyricView.setCurrentTime(10_000);

        LyricSettingsDialog.show2(activity, true);
        idle(100);
        LyricSettingsDialog settings = (LyricSettingsDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting");
        settings.getView().findViewById(R.id.lyric_adjust_settings).performClick();
        idle(100);
        LyricAdjustDialog adjust = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LyricAdjustDialog) {
                adjust = (LyricAdjustDialog) f;
            }
        }
        // forward, forward, back, forward: +100 +100 -100 +100 = +200 ms.
        tap(adjust.getView().findViewById(R.id.lrc_time_forward));
        tap(adjust.getView().findViewById(R.id.lrc_time_forward));
        tap(adjust.getView().findViewById(R.id.lrc_time_back));
        tap(adjust.getView().findViewById(R.id.lrc_time_forward));
        // Two seconds of simulated time let any delayed save or redraw that the taps posted run
        // before the checks.
        idle(2000);

        assertEquals(200, AudioController.getInstance().getCurrentMusic().getCoverIndex());
        assertEquals(10_200, shown[0]);
        // Reads the song back from storage through the ALL set; it is the only inserted song, so
        // it is at index 0.
        Music saved = MusicDataManager.getInstance().getMusicList(new MusicSet(MusicSet.ALL)).get(0);
        assertEquals(200, saved.getCoverIndex());
    }
}
