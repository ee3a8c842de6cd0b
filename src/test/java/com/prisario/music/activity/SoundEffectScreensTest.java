package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.view.viewpager.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import audioeffect.EffectManager;
import audioeffect.FrameDispatcher;
import org.robolectric.android.controller.ActivityController;
import app.dialog.builder.MusicPreferences;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The sound effect pages opened from the player, and the full-screen visualizer. */
@RunWith(RobolectricTestRunner.class)
public class SoundEffectScreensTest {

    @After
    public void tearDown() {
        // The capture for the effect pages is a static switch: off for the next test.
        EffectManager.setEnabled(false);
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void effectPageChosenInThePlayerIsUsedAndSwitchedOff() {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
        String path = "/sdcard/Music/effect.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Music music = new Music(300);
        music.setTitle("Effect");
        music.setDisplayName(path);
        music.setDuration(60_000);
        List<Music> songs = new ArrayList<>();
        songs.add(music);
        AudioController.getInstance().playMusicList(songs, 0);
        idle(100);

        // The player's effect icon (page 0 of its content) opens the sound effect pages.
        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        idle(100);
        player.findViewById(R.id.music_play_lrc_search).performClick();
        JYEffectActivity effects = Screens.next(player, JYEffectActivity.class);
        idle(100);
        ViewPager pager = effects.findViewById(R.id.viewpager);
        TextView use = effects.findViewById(R.id.use_effect);
        // Opens on the saved effect (rings, 1), in use.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(use.isSelected());

        // Swiped to the wave page: not in use until "Use" is tapped.
        pager.setCurrentItem(2);
        idle(100);
        assertFalse(use.isSelected());
        assertEquals(effects.getString(R.string.use_effect), use.getText().toString());
        use.performClick();
        assertEquals(2, MusicPreferences.getInstance().getEffectType());
        assertTrue(MusicPreferences.getInstance().isEffectEnabled());
        assertEquals(effects.getString(R.string.not_use_effect), use.getText().toString());

        // The switch in the toolbar turns the effects off.
        effects.findViewById(R.id.sound_effect_box).performClick();
        assertFalse(MusicPreferences.getInstance().isEffectEnabled());
        assertFalse(use.isSelected());
    }

    @Test
    public void visualizerTapCyclesTheTypeKeptForTheNextLaunch() {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        // Nothing in the program opens the full-screen visualizer: it is started through its own start method.
        JYEffectActivity effects = Robolectric.buildActivity(JYEffectActivity.class).setup().get();
        ActivityVisualizerFull.startVisualizer(effects);
        Intent started = shadowOf(effects).getNextStartedActivity();
        assertEquals(ActivityVisualizerFull.class.getName(), started.getComponent().getClassName());
        ActivityController<ActivityVisualizerFull> first = Robolectric.buildActivity(ActivityVisualizerFull.class, started).setup();
        ActivityVisualizerFull visualizer = first.get();
        // Stored type 7 (the default) is shown as 7 mod 4.
        assertEquals(3, visualizer.visualizer.getType());
        visualizer.findViewById(R.id.glvisualizer).performClick();
        visualizer.findViewById(R.id.glvisualizer).performClick();
        assertEquals(1, visualizer.visualizer.getType());
        visualizer.findViewById(R.id.glvisualizer_full).performClick();
        assertTrue(visualizer.isFinishing());
        first.pause().stop().destroy();

        ActivityController<ActivityVisualizerFull> second = Robolectric.buildActivity(ActivityVisualizerFull.class).setup();
        assertEquals(1, second.get().visualizer.getType());
        assertTrue(FrameDispatcher.isActive());
        // Left, it takes no more frames.
        second.pause().stop().destroy();
        assertFalse(FrameDispatcher.isActive());
    }
}
