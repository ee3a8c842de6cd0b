/*
 * Shows and drives the playback controls: seek bar with current and total time, a queue counter,
 * play/pause, favourite, random and loop mode buttons, a tempo button with a speed label, and
 * previous/next buttons that seek while held. Displayed state comes from the AudioController
 * singleton through callbacks (onMusicChanged, onProgress, setPlayingState, refreshRepeatMode,
 * refreshQueue) and events, and user actions go back to the same controller. onViewCreated finds
 * every view and then seeds the display by calling those same callbacks, so a view and a later
 * update go through one path. applySkin colours the seek bar and play button by tag.
 */
package app.music.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;
import audio.EffectUtil;
import app.audio.MusicUtil;
import dialog.TimerDialog;
import app.dialog.builder.FavoriteAnimator;
import app.dialog.builder.MusicPreferences;

import app.playmode.PlayMode;
import app.playmode.PlayModeIcons;

import app.event.MusicProgressEvent;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import base.BaseFragment;

import util.ClickGuard;
import util.ColorStateUtil;
import util.DrawableUtils;
import util.StringUtil;
import util.ViewUtil;

import gesture.TouchRepeatListener;

public class PlayControlFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekChangeListener {

    /**
     * Compared in onMusicChanged to decide whether progress resets, and passed to toggleFavorite.
     */
    private Music currentMusic;
    private TextView currentTimeText;
    private SeekBar progressBar;
    private TextView totalTimeText;
    private TextView countText;
    private ImageView playPauseButton;
    private ImageView favouriteButton;
    private ImageView randomModeButton;
    private ImageView loopModeButton;
    private ImageView tempoButton;
    private TextView speedText;

    /**
     * The index becomes 1-based only when the queue is not empty; for example index 2 of 10 shows
     * "3/10", while with size 0 the index is shown unchanged next to 0.
     */
    private void updateCountText() {
        int size = AudioController.getInstance().getListSize();
        int index = AudioController.getInstance().getPlayingIndex();
        if (size > 0) index = index + 1;
        countText.setText(index + "/" + size);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_control;
    }

    @Override
    public void setPlayingState(boolean playing) {
        playPauseButton.setSelected(playing);
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        if (object instanceof EffectUtil.EffectChangedEvent) {
            EffectUtil.EffectChangedEvent event = (EffectUtil.EffectChangedEvent) object;
            // Events can arrive before onViewCreated has found these views, and are then ignored.
            if (speedText == null || tempoButton == null) return;

            // Pitch and speed count as changed when they differ from 0.5 by more than 0.001, a
            // tolerance that absorbs float rounding; for example a speed of 0.5 shows the normal
            // icon and 0.6 the selected one.
            boolean toneChanged = Math.abs(event.getPitch() - 0.5f) > 0.001f;
            boolean tempoChanged = Math.abs(event.getSpeed() - 0.5f) > 0.001f;
            boolean changed = toneChanged || tempoChanged;
            // The button is selected when either value changed, but its icon and the speed label
            // depend only on speed.
            tempoButton.setSelected(changed);

            if (tempoChanged) {
                ViewUtil.setViewEnabled(speedText, false);
                speedText.setSelected(true);
                tempoButton.setImageResource(R.drawable.vector_music_play_tempo_selected);
            } else {
                ViewUtil.setViewEnabled(speedText, true);
                speedText.setSelected(false);
                tempoButton.setImageResource(R.drawable.vector_music_play_tempo_normal);
            }

            // Concatenating with an empty string turns whatever formatSpeed returns into text.
            speedText.setText("" + EffectUtil.formatSpeed(event.getSpeed()));
        } else if (object instanceof MusicProgressEvent) {
            Music music = ((MusicProgressEvent) object).getMusic();
            // The value from getTrackNumber is used as both the seek bar maximum and the total
            // time, as in onMusicChanged.
            progressBar.setMax(music.getTrackNumber());
            totalTimeText.setText(MusicUtil.formatTime(music.getTrackNumber()));
        }
    }

    @Override
    public void refreshRepeatMode() {
        PlayMode mode = AudioController.getInstance().getAudioMode();
        randomModeButton.setImageResource(PlayModeIcons.getRandomIcon(mode));
        loopModeButton.setImageResource(PlayModeIcons.getLoopIcon(mode));
    }

    @Override
    public void onProgress(int currentTime) {
        currentTimeText.setText(MusicUtil.formatTime(currentTime));
        // While the user presses the bar, playback updates do not move the thumb, so they cannot
        // fight the drag.
        if (!(progressBar.isPressed())) progressBar.setProgress(currentTime);
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        currentTimeText = (TextView) rootView.findViewById(R.id.music_play_curr_time);
        totalTimeText = (TextView) rootView.findViewById(R.id.music_play_total_time);
        progressBar = (SeekBar) rootView.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);
        countText = (TextView) rootView.findViewById(R.id.control_count);

        playPauseButton = (ImageView) rootView.findViewById(R.id.control_play_pause);
        favouriteButton = (ImageView) rootView.findViewById(R.id.control_favourite);
        randomModeButton = (ImageView) rootView.findViewById(R.id.control_mode_random);
        loopModeButton = (ImageView) rootView.findViewById(R.id.control_mode_loop);
        playPauseButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        randomModeButton.setOnClickListener(this);
        loopModeButton.setOnClickListener(this);
        rootView.findViewById(R.id.control_queue).setOnClickListener(this);

        // Holding previous/next seeks, a short tap skips the track
        rootView.findViewById(R.id.control_previous).setOnTouchListener(new TouchRepeatListener(500L,
                v -> AudioController.getInstance().seekBy(MusicUtil.getBackwardStep(), false),
                v -> AudioController.getInstance().playPrevious()));
        // Same pattern as previous: holding seeks forward by the controller step, a tap plays the
        // next track.
        rootView.findViewById(R.id.control_next).setOnTouchListener(new TouchRepeatListener(500L,
                v -> AudioController.getInstance().seekBy(MusicUtil.getForwardStep(), false),
                v -> AudioController.getInstance().playNext()));

        // The extra forward/backward buttons are hidden unless the "show_forward_backward"
        // preference is on; when shown they only seek and have no separate tap action.
        boolean showFB = MusicPreferences.getInstance().getBoolean("show_forward_backward", false);
        if (showFB) {
            ImageView forward = (ImageView) rootView.findViewById(R.id.control_forward);
            forward.setImageResource(MusicUtil.getForwardIcon());
            forward.setOnTouchListener(new TouchRepeatListener(500L,
                    v -> AudioController.getInstance().seekBy(MusicUtil.getForwardStep(), false)));

            ImageView backward = (ImageView) rootView.findViewById(R.id.control_backward);
            backward.setImageResource(MusicUtil.getBackwardIcon());
            backward.setOnTouchListener(new TouchRepeatListener(500L,
                    v -> AudioController.getInstance().seekBy(MusicUtil.getBackwardStep(), false)));
        } else {
            rootView.findViewById(R.id.control_forward).setVisibility(View.GONE);
            rootView.findViewById(R.id.control_backward).setVisibility(View.GONE);
        }

        tempoButton = (ImageView) rootView.findViewById(R.id.music_play_tempo);
        // The tempo icon and speed text both use white and the skin colour as their two tint
        // states.
        tempoButton.setVisibility(View.VISIBLE);
        tempoButton.setOnClickListener(this);
        ImageViewCompat.setImageTintList(tempoButton, ColorStateUtil.createStateList(Color.WHITE, ThemeManager.getInstance().getSkin().getColor()));
        speedText = (TextView) rootView.findViewById(R.id.play_speed_text);
        speedText.setTextColor(ColorStateUtil.createStateList(Color.WHITE, ThemeManager.getInstance().getSkin().getColor()));

        // Seeds every control through the same handlers used for later updates; currentMusic is
        // set first, so onMusicChanged compares the track with itself, and onProgress then sets
        // the real position.
        onEvent(EffectUtil.createDefaultEvent());
        currentMusic = AudioController.getInstance().getCurrentMusic();
        onMusicChanged(currentMusic);
        onProgress(AudioController.getInstance().getPlayPosition());
        setPlayingState(AudioController.getInstance().isPlaying());
        refreshRepeatMode();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (progressBar == seekBar) {
            // Posting makes the resync to the controller's position run after the touch is
            // handled, so the bar ends where playback actually is.
            progressBar.post(() -> progressBar.setProgress(AudioController.getInstance().getPlayPosition()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onMusicChanged(Music music) {
        // A null track leaves the previous display in place.
        if (music == null) return;
        boolean sameSong = StringUtil.isSameMusic(music, currentMusic);
        currentMusic = music;

        // Progress resets to 0 only for a different track; an update for the same track keeps the
        // current position.
        if (!sameSong) {
            progressBar.setProgress(0);
            currentTimeText.setText(MusicUtil.formatTime(0L));
        }
        // The seek bar is disabled when music.isValid() is false.
        progressBar.setEnabled(music.isValid());
        progressBar.setMax(music.getTrackNumber());
        totalTimeText.setText(MusicUtil.formatTime(music.getTrackNumber()));
        // The favourite button's selected state follows music.isActive().
        favouriteButton.setSelected(music.isActive());
        updateCountText();
    }

    @Override
    public void refreshQueue() {
        updateCountText();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; setProgress calls from onProgress also fire this callback, and
        // without the check they would seek in a loop.
        if (fromUser) AudioController.getInstance().seekTo(progress, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.control_mode_loop: AudioController.getInstance().setAudioMode(PlayModeIcons.nextLoopMode()); break;
            case R.id.control_mode_random: AudioController.getInstance().setAudioMode(PlayModeIcons.nextRandomMode()); break;
            case R.id.music_play_tempo:
                // The tempo button opens TimerDialog, only when ClickGuard.check() returns true.
                if (ClickGuard.check()) TimerDialog.newInstance().show(getFragmentManager(), null);
                break;
            case R.id.control_backward: AudioController.getInstance().seekBy(MusicUtil.getBackwardStep(), false); break;
            case R.id.control_forward: AudioController.getInstance().seekBy(MusicUtil.getForwardStep(), false); break;
            case R.id.control_queue: ActivityPlayQueue.start(this.context); break;
            case R.id.control_previous: AudioController.getInstance().playPrevious(); break;
            case R.id.control_next: AudioController.getInstance().playNext(); break;
            case R.id.control_play_pause: AudioController.getInstance().playOrPause(); break;
            case R.id.control_favourite:
                // The animation plays only when toggleFavorite returns true.
                if (AudioController.getInstance().toggleFavorite(currentMusic)) {
                    FavoriteAnimator.getInstance().play(view);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The queue may have changed while paused, so the counter is redrawn on resume.
        refreshQueue();
    }

    @Override
    public boolean applySkin(SkinAttributes attr, Object tag, View view) {
        // Returning true marks a tag as handled here; the "seekBar" tag returns true even when the
        // view is not a SeekBar, so the base styling is skipped for it too.
        if ("seekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                // The track uses the fixed 0x33FFFFFF colour and the skin colour with a value of
                // 4, and the thumb takes the skin colour.
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x33FFFFFF, attr.getColor(), 4));
                seekBar.setThumbColor(attr.getColor());
            }
            return true;
        } else if ("playPauseButton".equals(tag)) {
            ViewUtil.setBackground(view, DrawableUtils.createBackground(attr.getColor(), 0x33FFFFFF));
            return true;
        }
        // Any other tag falls back to the base fragment's skinning.
        return super.applySkin(attr, tag, view);
    }
}
