/*
 * Drives VideoPlayActivity's settings panel under Robolectric and checks which screens its rows
 * start. openPlayer registers a two-minute clip with ShadowMediaPlayer, opens the player the way
 * the video lists do and keeps its controller. Each test then taps play and the settings button,
 * taps one row and inspects the intent the player started. The player runs on the PlayerManager
 * singleton and ShadowMediaPlayer keeps static state, so tearDown destroys the activity and clears
 * both.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lb.library.AppManager;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.video.activity.VideoActivityEqualizer;
import com.prisario.video.activity.VideoActivityLyricList;
import com.prisario.video.activity.VideoPlayActivity;

import java.time.Duration;
import java.util.Arrays;

import app.sleep.PlayerManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player's settings panel opens the video equalizer, which pauses the playing video. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Set by openPlayer and used by tearDown, so every test must open the player first.
     */
    private ActivityController<VideoPlayActivity> controller;

    @After
    public void tearDown() {
        controller.get().finish();
        controller.pause().stop().destroy();
        PlayerManager.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    /** The player screen, opened on a video the way the video lists open it. */
    private VideoPlayActivity openPlayer() {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        String path = "/sdcard/Movies/clip.mp4";
        // ShadowMediaPlayer plays only data sources that have been given media info; this clip
        // lasts 120000 ms, the same as the item's duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(120000, 0));
        MediaItem item = new MediaItem();
        item.setPath(path);
        item.setDuration(120000);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // The opener starts an activity from a plain list screen, and the player is then built
        // from that started intent, so it receives the extras the lists pass.
        VideoPlayOpener.doVideoItemClicked(list, Arrays.asList(item), item);
        controller = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // Lets the player's delayed startup work run for 100 ms of looper time.
        idle(100);
        return controller.get();
    }

    @Test
    public void equalizerRowOpensTheVideoEqualizer() {
        VideoPlayActivity player = openPlayer();
        player.findViewById(R.id.video_overlay_play).performClick();
        player.findViewById(R.id.video_overlay_setting).performClick();
        idle(0);
        // Playback must be running before the equalizer opens, or the later false would prove
        // nothing.
        assertTrue(PlayerManager.getInstance().isPlaying());
        player.findViewById(R.id.video_settings_equalizer).performClick();
        idle(0);

        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoActivityEqualizer.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(VideoActivityEqualizer.class, intent).setup();
        // Only after the equalizer screen is created is playback expected to be paused.
        assertFalse(PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void subtitleRowOpensTheSubtitleListForThePlayingVideo() {
        VideoPlayActivity player = openPlayer();
        player.findViewById(R.id.video_overlay_play).performClick();
        player.findViewById(R.id.video_overlay_setting).performClick();
        idle(0);
        player.findViewById(R.id.video_settings_subtitle).performClick();
        idle(0);

        // The subtitle list is started for a result, unlike the equalizer.
        ShadowActivity.IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(VideoActivityLyricList.class.getName(), started.intent.getComponent().getClassName());
        // The KEY_MUSIC extra carries the playing item, identified here by its path.
        assertEquals("/sdcard/Movies/clip.mp4", ((MediaItem) started.intent.getParcelableExtra("KEY_MUSIC")).getPath());
    }

    /**
     * Advances the paused main looper's clock by millis and runs the tasks that fall due; 0 runs
     * only what is due already.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
