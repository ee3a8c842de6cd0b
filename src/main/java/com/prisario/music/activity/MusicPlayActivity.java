package com.prisario.music.activity;

import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.audio.AudioController;
import app.dialog.BottomMusicDialog;
import app.music.ui.FullLyricFragment;
import app.music.ui.PlayContentFragment;
import app.music.ui.PlayControlFragment;
import util.ClickGuard;

import free.mediaplayer.mp3.audio.music.R;

/**
 * The player screen: song title and artist on top, PlayContentFragment (album pager, one-line and
 * full lyric, effect shortcuts) in the middle and PlayControlFragment (seek bar, transport, modes)
 * below. The menu button opens BottomMusicDialog; a double tap on a loaded lyric opens it full
 * screen (FullLyricFragment). With the visual effect on, the player's output feeds the album page.
 */
public class MusicPlayActivity extends BaseActivity {
    private static final String TAG = "MusicPlayActivity";
    private TextView titleView;
    private TextView artistView;
    private Visualizer visualizer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        titleView = rootView.findViewById(R.id.music_play_title);
        artistView = rootView.findViewById(R.id.music_play_artist);
        rootView.findViewById(R.id.music_play_back).setOnClickListener(v -> onBackPressed());
        rootView.findViewById(R.id.music_play_menu).setOnClickListener(v -> {
            Music music = AudioController.getInstance().getCurrentMusic();
            if (ClickGuard.isClickAllowed()) {
                BottomMusicDialog.newInstance(music).show(getSupportFragmentManager(), null);
            }
        });
        // After a recreation the fragment manager restores both fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.music_play_content, new PlayContentFragment(), PlayContentFragment.class.getName())
                    .replace(R.id.music_play_control, new PlayControlFragment(), PlayControlFragment.class.getName())
                    .commitNow();
        }
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onViewsInitialized();
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        if (music != null) {
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
        }
    }

    /** A double tap on the loaded lyric: the lyric alone, full screen, until back. */
    public void onLyricClicked() {
        if (getSupportFragmentManager().findFragmentByTag(FullLyricFragment.class.getName()) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.music_play_full, new FullLyricFragment(), FullLyricFragment.class.getName())
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Starts capturing the player's output for the album page's visual effect. The capture ends
     * with the screen; a device without the effect framework simply shows no effect.
     */
    public void loadEffect() {
        releaseEffect();
        int session = AudioController.getInstance().getAudioSessionId();
        if (session == 0) {
            return;
        }
        try {
            visualizer = new Visualizer(session);
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                    PlayContentFragment content = (PlayContentFragment) getSupportFragmentManager()
                            .findFragmentByTag(PlayContentFragment.class.getName());
                    if (content != null) {
                        content.updateVisualizer(fft);
                    }
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            Log.w(TAG, "no visualizer: " + e);
            visualizer = null;
        }
    }

    private void releaseEffect() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseEffect();
        super.onDestroy();
    }
}
