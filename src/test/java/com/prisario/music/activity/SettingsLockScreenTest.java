/*
 * Robolectric test that plays one song through the audio controller, enables the lock screen and
 * starts the play service. It then picks a 24-hour time format and the theme background on the
 * settings screen. Both choices are checked on the lock-screen activity that a screen-off
 * broadcast starts. The default time zone is moved so the local hour is 14 or 15, where 24-hour
 * and 12-hour clocks differ. Tear-down restores it along with the service, the controller and the
 * media player shadow's static state.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.audio.AudioController;
import app.dialog.builder.MusicPreferences;
import free.mediaplayer.mp3.audio.music.R;
import skin.SkinManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Lock-screen settings: the time format and background chosen show on the lock-screen player. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLockScreenTest {
    /**
     * The zone in force before the test, kept so tearDown can restore the JVM-wide default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ServiceController<MusicPlayService> service;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        List<Music> songs = new ArrayList<>();
        String path = "/sdcard/Music/lockset.mp3";
        // Registers a 600-second media entry for the path so the shadow media player knows its
        // duration and can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(600_000, 0));
        Music music = new Music(600);
        music.setTitle("Song");
        music.setDisplayName(path);
        music.setDuration(600_000);
        songs.add(music);
        AudioController.getInstance().playMusicList(songs, 0);
        idle(100);
        // Enabled before the service is built, so the lock screen is on from the service's start.
        MusicPreferences.getInstance().setLockScreen(true);
        service = Robolectric.buildService(MusicPlayService.class).create();
        // A zone where it is now 14:xx (or 15:xx if the hour turns meanwhile): 24-hour time then differs from 12-hour.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Yields an offset from -12 to +11 that brings the local hour to 14. At 03 UTC,
        // (14-3+36)%24-12 = 23-12 = 11, and 3+11 = 14. At 20 UTC, (14-20+36)%24-12 = 6-12 = -6,
        // and 20-6 = 14. The +36 keeps the sum positive for every hour up to 23.
        int offset = (14 - utcHour + 36) % 24 - 12;
        TimeZone.setDefault(new SimpleTimeZone(offset * 3_600_000, "Test"));
    }

    @After
    public void tearDown() {
        // The default zone is global to the JVM, so leaving the test zone in place would shift
        // clocks in later tests.
        TimeZone.setDefault(zone);
        service.destroy();
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void twentyFourHourTimeAndThemeBackgroundReachTheLockScreen() {
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        View format = settings.findViewById(R.id.preference_lock_time_format);
        SettingsPlaylistTest.tap(format);
        // Picks the third row of the list dialog opened by the tap; the row's label then reads as
        // the 24-hour format.
        SettingsPlaylistTest.pick(2);
        assertNotNull(Screens.findText(format, settings.getString(R.string.time_format_24)));
        View background = settings.findViewById(R.id.preference_lock_background);
        SettingsPlaylistTest.tap(background);
        SettingsPlaylistTest.pick(0);
        assertNotNull(Screens.findText(background, settings.getString(R.string.lock_screen_theme)));

        // Screen off: the lock-screen player opens; its clock ticks on the next whole minute.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(10);
        // Robolectric records started activities without creating them, so the lock activity is
        // built here from the intent the broadcast started.
        Intent started = shadowOf(app).getNextStartedActivity();
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, started).setup().get();
        // Runs past a full minute so the clock has ticked at least once after the activity was set
        // up.
        idle(61_000);
        String time = ((TextView) lock.findViewById(R.id.lock_time)).getText().toString();
        // Either hour passes, since the clock may cross an hour boundary after the zone was
        // chosen.
        assertTrue(time, time.startsWith("14:") || time.startsWith("15:"));
        ImageView skin = lock.findViewById(R.id.lock_play_skin);
        // The skin's picture rather than the song's blurred artwork.
        assertEquals(SkinManager.getInstance().getCurrentTheme().createDrawable().getClass(), skin.getDrawable().getClass());
    }
}
