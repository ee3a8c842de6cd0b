/*
 * Runs the lock-screen player: initView binds the layout, wires the click and seek listeners, then
 * seeds every control from AudioController's current state before calling onMusicChanged. After
 * that, the overridden update methods keep the view in step with playback, including the play
 * state, position, play mode, clock text and the current track. Taps are turned into
 * AudioController calls or into local view changes such as flipping between the album and
 * full-lyric pages. Dragging the seek bar changes the drag-dismiss layout's disallow-intercept
 * flag, and sliding that layout to completion ends the activity.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lock.DragDismissLayout;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;
import com.lb.library.ActivityTracker;
import com.lb.library.AndroidUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.FavoriteAnimator;
import app.dialog.builder.MusicPreferences;

import app.audio.AudioController;
import util.DateUtil;

import image.ImageLoader;

import util.ClickGuard;
import util.DensityUtils;
import util.DrawableUtils;
import util.StringUtil;
import util.ColorStateUtil;
import util.ViewUtil;

import app.dialog.LockScreenQueueDialog;

import popup.LockQuitPopup;
import app.playmode.PlayMode;
import app.playmode.PlayModeIcons;
import skin.SkinManager;
import skin.SkinAttributes;
import background.BackgroundLoader;
import lyric.LyricSettingsPanel;

public class LockActivity extends BaseLockActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private TextView currTimeView, totalTimeView, timeView, dateView, titleView, artistView;
	private SeekBar progressBar;
	private ImageView playPauseButton, randomModeButton, loopModeButton, favoriteButton, skinImage, albumImage;
	private LyricView lyricView, fullLyricView;
	private ViewFlipper playFlipper;
	private Music music;
	private DragDismissLayout dragLayout;

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context launch this screen. If the launch throws,
	 * it is retried from the tracked top activity, and if there is none, nothing is started.
	 */
	public static void start(Context context) {
		Intent lockIntent = new Intent(context, LockActivity.class);
		lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		try {
			context.startActivity(lockIntent);
		} catch (Exception e) {
			Context top = ActivityTracker.getInstance().getTopActivity();
			if (top != null) {
				top.startActivity(lockIntent);
			}
		}
	}

	@Override
	public void setPlayPauseSelected(boolean isPlaying) {
		playPauseButton.setSelected(isPlaying);
	}

	@Override
	public void updateModeImage() {
		// The null check lets the base class call this before initView has bound the buttons. Both
		// buttons are bound together, so checking one is enough.
		if (randomModeButton != null) {
			PlayMode playMode = AudioController.getInstance().getAudioMode();
			randomModeButton.setImageResource(PlayModeIcons.getRandomIcon(playMode));
			// The selected state becomes true when the shuffle mode is 0. For the loop button on
			// the next line, it is true for any loop mode other than 2.
			randomModeButton.setSelected(playMode.getShuffleMode() == 0);
			loopModeButton.setImageResource(PlayModeIcons.getLoopIcon(playMode));
			loopModeButton.setSelected(playMode.getLoopMode() != 2);
		}
	}

	@Override
	public void updateProgress(int position) {
		// Both lyric views are assigned in initView, so checking one covers both. The progress bar
		// below has no such guard and needs initView to have run first.
		if (lyricView != null) {
			lyricView.setCurrentTime(position);
			fullLyricView.setCurrentTime(position);
		}
		// While the user holds the bar, playback ticks don't move the thumb, so the drag position
		// isn't overwritten.
		if (!progressBar.isPressed()) {
			progressBar.setProgress(position);
		}
		currTimeView.setText(DateUtil.formatTime(position));
	}

	@Override
	protected int getTimeFormatMode() {
		return MusicPreferences.getInstance().getLockTimeFormat();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Passes false to the drag layout's disallow-intercept flag while a seek drag is in
		// progress, and onStopTrackingTouch passes true again.
		setDragInterceptDisabled(false);
	}

	@Override
	public void updateTimeDisplay(String date, String time) {
		dateView.setText(date);
		timeView.setText(time);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		setDragInterceptDisabled(true);
	}

	@Override
	public void onMusicChanged(Music music) {
		super.onMusicChanged(music);
		// The comparison runs before the field is overwritten. A repeat notification for the same
		// track therefore keeps the current progress, and only a new track resets it to 0.
		boolean isSameMusic = StringUtil.isEqual(music, this.music);
		this.music = music;
		// The track is stored even before the views exist, so an early call from the base class is
		// remembered. The UI is refreshed once initView calls this method again.
		if (titleView == null) {
			return;
		}
		totalTimeView.setText(DateUtil.formatTime(music.getDuration()));
		progressBar.setMax((int) music.getDuration());
		progressBar.setEnabled(music.isValid());
		titleView.setText(music.getTitle());
		artistView.setText(music.getArtist());
		favoriteButton.setSelected(music.isFavorite());
		if (!isSameMusic) {
			progressBar.setProgress(0);
			currTimeView.setText(DateUtil.formatTime(0));
		}
		setupLyricView(lyricView, music, true);
		setupLyricView(fullLyricView, music, false);
		// The preference defaults to 1, which selects the blurred album art. Any other value loads
		// the current theme's drawable instead.
		if (MusicPreferences.getInstance().getInt("lock_background", 1) == 1) {
			ImageLoader.loadBlurredAlbum(skinImage, music, R.drawable.music_default_blur);
		} else {
			BackgroundLoader.load(skinImage, SkinManager.getInstance().getCurrentTheme().createDrawable());
		}
		ImageLoader.loadAlbum(albumImage, music, R.drawable.vector_default_music);
	}

	public void setDragInterceptDisabled(boolean isInterceptDisabled) {
		if (dragLayout != null) {
			dragLayout.setDisallowInterceptTouchEvent(isInterceptDisabled);
		}
	}

	@Override
	public void onMusicListChanged() {
		// Reads the controller's current track rather than the cached music field to refresh the
		// favorite state.
		favoriteButton.setSelected(AudioController.getInstance().getCurrentMusic().isFavorite());
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {

		// The flipper is clickable, and the full-lyric view toggles the same pages. Both click
		// cases in onClick share the same flip logic.
		playFlipper = (ViewFlipper) findViewById(R.id.lock_play_view_flipper);
		playFlipper.setOnClickListener(this);

		currTimeView = (TextView) view.findViewById(R.id.lock_curr_time);
		totalTimeView = (TextView) view.findViewById(R.id.lock_total_time);
		progressBar = (SeekBar) view.findViewById(R.id.lock_progress);
		progressBar.setOnSeekBarChangeListener(this);
		skinImage = (ImageView) view.findViewById(R.id.lock_play_skin);
		albumImage = (ImageView) view.findViewById(R.id.lock_play_album);

		dragLayout = (DragDismissLayout) findViewById(R.id.pull);
		dragLayout.setOnSlideCompleteListener(new DragDismissLayout.OnSlideCompleteListener() {
			@Override
			public void onSlideComplete(View view) {
				// Hides the dragged view first, then ends the activity through AndroidUtil.end.
				view.setVisibility(View.GONE);
				AndroidUtil.end(LockActivity.this);
			}
		});
		timeView = (TextView) findViewById(R.id.lock_time);
		dateView = (TextView) findViewById(R.id.lock_date);
		titleView = (TextView) findViewById(R.id.lock_play_title);
		playPauseButton = (ImageView) findViewById(R.id.control_play_pause);
		artistView = (TextView) findViewById(R.id.lock_play_artist);
		randomModeButton = (ImageView) findViewById(R.id.control_mode_random);
		loopModeButton = (ImageView) findViewById(R.id.control_mode_loop);

		favoriteButton = (ImageView) findViewById(R.id.lock_play_favorite);
		favoriteButton.setImageDrawable(
				ColorStateUtil.createSelectedDrawable(this,
						new int[]{R.drawable.vector_favorite, R.drawable.vector_favorite_select}));
		favoriteButton.setOnClickListener(this);

		playPauseButton.setOnClickListener(this);
		loopModeButton.setOnClickListener(this);
		randomModeButton.setOnClickListener(this);

		findViewById(R.id.lock_play_queue).setOnClickListener(this);

		lyricView = (LyricView) view.findViewById(R.id.lock_play_lrc);
		lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());

		fullLyricView = (LyricView) findViewById(R.id.lock_play_lrc_full);
		fullLyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
		fullLyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
		fullLyricView.setOnClickListener(this);
		// Stores the panel in the inherited effectSettings field, bound to the full-screen lyric
		// view.
		effectSettings = new LyricSettingsPanel(this, fullLyricView);

		view.findViewById(R.id.control_previous).setOnClickListener(this);
		view.findViewById(R.id.control_next).setOnClickListener(this);
		view.findViewById(R.id.lock_more).setOnClickListener(this);

		// These seeding calls come last because each one dereferences fields assigned above.
		// onMusicChanged runs after updateProgress, so the bar's maximum and track text are set
		// last.
		setPlayPauseSelected(AudioController.getInstance().isPlaying());
		updateProgress(AudioController.getInstance().getPlayPosition());
		updateModeImage();
		onMusicChanged(AudioController.getInstance().getCurrentMusic());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek. Programmatic setProgress calls from updateProgress and
		// onMusicChanged report fromUser as false, so they don't loop back into a seek.
		if (fromUser)
			AudioController.getInstance().seekTo(progress, false);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_lock;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.control_play_pause:
				AudioController.getInstance().playOrPause();
				break;
			case R.id.control_previous:
				AudioController.getInstance().playPrevious();
				break;
			case R.id.control_next:
				AudioController.getInstance().playNext();
				break;
			case R.id.control_mode_loop:
				AudioController.getInstance().setAudioMode(PlayModeIcons.nextLoopMode());
				break;
			case R.id.control_mode_random:
				AudioController.getInstance().setAudioMode(PlayModeIcons.nextRandomMode());
				break;
			case R.id.lock_more:
				new LockQuitPopup(this).show(v);
				break;
			case R.id.lock_play_lrc_full:
				// 在专辑页与全屏歌词页之间切换
				int childIndex = (playFlipper.getDisplayedChild() + 1) % 2;
				playFlipper.setDisplayedChild(childIndex);
				ViewUtil.setVisible(lyricView, childIndex != 0);
				break;
			case R.id.lock_play_favorite:
				// The heart animation plays only when toggleFavorite returns true.
				if (AudioController.getInstance().toggleFavorite(AudioController.getInstance().getCurrentMusic())) {
					FavoriteAnimator.getInstance().play(v);
				}
				break;
			case R.id.lock_play_view_flipper:
				int index = (playFlipper.getDisplayedChild() + 1) % 2;
				playFlipper.setDisplayedChild(index);
				ViewUtil.setVisible(lyricView, index != 0);
				break;
			case R.id.lock_play_queue:
				// The queue dialog opens only when ClickGuard allows the click, which keeps rapid
				// repeated taps from stacking dialogs.
				if (ClickGuard.isClickAllowed()) {
					LockScreenQueueDialog.newInstance().show(getSupportFragmentManager(), null);
				}
				break;
		}
	}

	@Override
	public boolean applySkin(SkinAttributes skin, Object tag, View view) {
		// Returns true only for the three tags styled here, and false for any other tag. The seek
		// bar gets an 8dp-radius progress drawable over a faint white track, plus a theme-coloured
		// thumb.
		if ("seekBar".equals(tag)) {
			int radius = DensityUtils.dp2px(view.getContext(), 8);
			SeekBar seekBar = (SeekBar) view;
			seekBar.setProgressDrawable(
					DrawableUtils.createProgressDrawable(0x1AFFFFFF, skin.getThemeColor(), radius));
			seekBar.setThumbColor(skin.getThemeColor());
		} else if ("modeButton".equals(tag)) {
			ViewUtil.setBackground(view, DrawableUtils.createSelector(0, skin.getPressedColor()));
			ImageViewCompat.setImageTintList((ImageView) view,
					ColorStateUtil.createSelectedColors(0x61FFFFFF, skin.getThemeColor()));
		} else if ("LyricView".equals(tag)) {
			((LyricView) view).setCurrentTextColor(skin.getThemeColor());
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onThemeChanged(SkinAttributes theme) {
		super.onThemeChanged(theme);
		// Runs after super.onThemeChanged, so this fixed white tint list on the random button is
		// applied last.
		ImageViewCompat.setImageTintList(randomModeButton, ColorStateUtil.createSelectedColors(0xB3FFFFFF, 0xffffffff));
	}
}
