/*
 * Plays the video passed in the launching intent so the user can pick a start and end on a range
 * bar, then passes that range on to the dialogs that do the cut. The MediaPlayer is prepared
 * asynchronously in initView. Until onPrepared sets prepared, isPlayerReady is false, so taps,
 * drags and save do nothing. Range-bar progress is turned into milliseconds by toMillisPosition,
 * scaled by the player's duration. Drags seek the player and refresh the time labels. When a name
 * arrives through onNameInput, the range becomes a microsecond start and length for
 * CutProgressDialog; the result comes back through the cut manager's listener, which is set in
 * initView and cleared in onDestroy.
 */
package com.prisario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import skin.SkinAttributes;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.entity.Video;
import com.prisario.video.view.OnRangeDragListener;
import com.prisario.video.view.RangeBar2;
import com.lb.library.AndroidUtil;
import util.StatusBarUtil;
import util.DateUtil;

import free.mediaplayer.mp3.audio.music.R;

import java.io.File;

import dialog.CutProgressDialog;
import dialog.CutSaveDialog;
import dialog.CutSuccessDialog;
import cutter.MediaFileScanner;
import videocut.VideoCutManager.VideoCutListener;
import videocut.VideoCutManager;
import data.VideoDataManager;
import helper.VideoOpenUtil;

public class CutActivity extends VideoBaseActivity implements SurfaceHolder.Callback, View.OnClickListener,
		OnRangeDragListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, VideoCutListener {

	private SurfaceView surfaceView;
	private TextView startTimeView, endTimeView, selectTimeView;

	RangeBar2 rangeBar;

	Video video;

	/**
	 * Set only in onPrepared and never cleared; isPlayerReady needs this and a non-null player
	 * together.
	 */
	private boolean prepared = false;
	/**
	 * Set after a drag ends or playback completes. The next play tap then jumps to the left handle
	 * instead of resuming from wherever the last seek left the player.
	 */
	boolean needSeekToStart = false;
	MediaPlayer mediaPlayer;
	/**
	 * Video length in milliseconds, read once in onPrepared. It is 0 before that, so every
	 * toMillisPosition result is 0 until then.
	 */
	int duration;

	/**
	 * Message 1 is sent when playback starts and removed in pausePlayback; message 0 is sent when
	 * the player cannot be set up. Both are handled by CutHandler.
	 */
	Handler handler = new CutHandler(this, Looper.getMainLooper());

	public static void start(Context context, Video video) {
		Intent intent = new Intent(context, CutActivity.class);
		// The key must match the one read back in initView; without the extra, video stays null
		// and initView takes its failure path.
		intent.putExtra("key_video", video);
		context.startActivity(intent);
	}

	final boolean isPlayerReady() {
		return mediaPlayer != null && prepared;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_activity_cut2;
	}

	@Override
	public void onThemeChanged(SkinAttributes theme) {
		super.onThemeChanged(theme);
		StatusBarUtil.setLightStatusBar(this, false);
	}

	@Override
	protected boolean initData(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.initData(savedInstanceState);
		return false;
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		// The manager reports save results to this activity until onDestroy clears the listener.
		VideoCutManager.getInstance().setListener(this);

		StatusBarUtil.adjustStatusBarSpace(findViewById(R.id.status_bar_space));

		final Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.video_vector_menu_back);
		toolbar.setNavigationOnClickListener(new CutBackClickListener(this));
		toolbar.inflateMenu(R.menu.video_menu_activity_cut);
		toolbar.getMenu().findItem(R.id.menu_save).getActionView().setOnClickListener(this);
		findViewById(R.id.surfaceView_layout).setOnClickListener(this);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

		// Puts the video surface above the window's other content.
		surfaceView.setZOrderOnTop(true);
		surfaceView.setZOrderMediaOverlay(true);
		surfaceView.getHolder().addCallback(this);
		// Kept hidden until onPrepared shows it. The surface, and so surfaceCreated, only comes
		// once the view is visible, so the sizing there can read the video's dimensions.
		surfaceView.setVisibility(View.GONE);

		startTimeView = (TextView) findViewById(R.id.start_time);
		endTimeView = (TextView) findViewById(R.id.end_time);
		selectTimeView = (TextView) findViewById(R.id.select_time);
		rangeBar = (RangeBar2) findViewById(R.id.rangebar);
		// The bar's max is 100, but toMillisPosition divides by 99, so progress 99 already gives
		// the full duration.
		rangeBar.setMax(100);
		rangeBar.setOnRangeDragListener(this);
		rangeBar.setBackgroundColor(getResources().getColor(R.color.video_black));
		rangeBar.setRangeCallback(new CutRangeCallback(this));
		if (getIntent() != null)
			video = getIntent().getParcelableExtra("key_video");

		toolbar.setTitle(video != null ? video.getTitle() : getString(android.R.string.unknownName));
		// Stays disabled until onPrepared, so drags cannot seek a player that is not ready.
		rangeBar.setEnabled(false);
		startTimeView.setText(DateUtil.formatTime(0));
		endTimeView.setText(DateUtil.formatTime(0));
		selectTimeView.setText(getString(R.string.video_cut_video_select_time, DateUtil.formatTime(0)));

		try {

			// Throwing here sends a missing video or path through the same cleanup and toast as a
			// player error.
			if (video == null || TextUtils.isEmpty(video.getPath()))
				throw new IllegalArgumentException();

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setDataSource(video.getPath());
			// Returns at once; onPrepared later finishes the setup on the main thread.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// The player may exist but be half-configured when setDataSource fails, so it is reset
			// and released before the field is nulled. That keeps isPlayerReady false from then
			// on.
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
			}
			mediaPlayer = null;
			handler.obtainMessage(0, null).sendToTarget();
			Toast.makeText(this, R.string.video_donot_support_video, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps bar progress to milliseconds; for example, duration 90000 and progress 33 give 90000 *
	 * 33 / 99 = 30000.
	 */
	private int toMillisPosition(int progress) {
		return (int) (duration * progress / 99.0F);
	}

	final void pausePlayback() {
		if (isPlayerReady()) {
			// Drops the pending message 1 queued when playback started.
			handler.removeMessages(1);
			findViewById(R.id.btnPlay).setVisibility(View.VISIBLE);
			if (mediaPlayer.isPlaying())
				mediaPlayer.pause();
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.surfaceView_layout:
			if (isPlayerReady()) {
				if (mediaPlayer.isPlaying()) {
					pausePlayback();
				} else {
					if (needSeekToStart) {
						needSeekToStart = false;
						// Restarts from the left handle after a drag or completion, not from the
						// last seek position.
						mediaPlayer.seekTo(toMillisPosition(rangeBar.getLeftProgress()));
					}
					findViewById(R.id.btnPlay).setVisibility(View.GONE);
					mediaPlayer.start();
					handler.sendEmptyMessage(1);
				}
			}
			break;
		case R.id.menu_save:
			if (isPlayerReady()) {
				// Pauses first so the video is not playing behind the save dialog.
				pausePlayback();
				CutSaveDialog dialog = new CutSaveDialog();
				Bundle args = new Bundle();
				args.putParcelable("video", video);
				dialog.setArguments(args);
				dialog.show(getSupportFragmentManager(), null);
			}
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Fits the video's aspect ratio inside the container. For a 1080x1920 container and a
		// 1920x1080 video, the ratio is 1.78, so the height becomes 1080 / 1.78 = 607. For a
		// 720x1280 video, the ratio is 0.5625, so desireWidth is 1920 * 0.5625 = 1080, which fits.
		if (isPlayerReady()) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
			View surfaceViewLayout = findViewById(R.id.surfaceView_layout);
			int videoWidth = mediaPlayer.getVideoWidth();
			int videoHeight = mediaPlayer.getVideoHeight();
			int selfWidth = surfaceViewLayout.getWidth();
			int selfHeight = surfaceViewLayout.getHeight();

			// With unknown dimensions (0), the surface just fills the container.
			if (videoWidth > 0 && videoHeight > 0) {
				float whRatio = videoWidth * 1f / videoHeight;
				if (whRatio > 1) {
					selfHeight = (int) (selfWidth * 1.0f / whRatio);
				} else {
					int desireWidth = (int) (selfHeight * 1f * whRatio);
					if (desireWidth <= selfWidth) {
						selfWidth = desireWidth;
					} else {
						selfHeight = (int) (selfWidth * 1f / whRatio);

					}
				}
			}
			int[] result = new int[] { selfWidth, selfHeight };

			// Layout params are only reassigned when the size really changes, which avoids an
			// extra layout pass.
			if (lp.width != result[0] || lp.height != result[1]) {
				lp.width = result[0];
				lp.height = result[1];
				surfaceView.setLayoutParams(lp);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (isPlayerReady()) {
			// Attaches the new surface, then seeks to the current position so a frame is drawn on
			// it even while paused.
			mediaPlayer.setDisplay(holder);
			int seekMills = mediaPlayer.getCurrentPosition();
			mediaPlayer.seekTo(seekMills);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops playback when the activity leaves the screen; a later play tap resumes from the
		// same spot.
		pausePlayback();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the listener so the singleton manager does not call back into a destroyed
		// activity.
		VideoCutManager.getInstance().setListener((VideoCutListener) null);
		try {
			if (mediaPlayer != null) {
				// Reset before release. The try keeps a player error from escaping onDestroy.
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRangeDragStart(int progress) {
		if (isPlayerReady()) {
			pausePlayback();
			mediaPlayer.seekTo((int) (duration * progress / 99.0F));
			updateSelectTime();
			updateCurrentTime();
		}
	}

	@Override
	public void onRangeMoving(int progress) {
		if (isPlayerReady()) {
			mediaPlayer.seekTo((int) (duration * progress / 99.0F));
			updateCurrentTime();
		}
	}

	@Override
	public void onRangeDragEnd(int progress) {
		if (isPlayerReady()) {
			pausePlayback();
			// Marks that the next play should begin at the left handle.
			needSeekToStart = true;
			mediaPlayer.seekTo((int) (duration * progress / 99.0F));
			updateSelectTime();
			updateCurrentTime();
		}
	}

	public void updateSelectTime() {
		final int leftPro = rangeBar.getLeftProgress(), rightPro = rangeBar.getRightProgress();
		// Passes milliseconds to formatTime, the same unit it gets from getDuration. For example,
		// duration 99000, left 10 and right 40 give 30000.
		int seconds = toMillisPosition(rightPro - leftPro);
		selectTimeView.setText(getString(R.string.video_cut_video_select_time, DateUtil.formatTime(seconds)));
	}

	public void updateCurrentTime() {
		// The start label shows the player's current position, not the left handle's time.
		if (isPlayerReady())
			startTimeView.setText(DateUtil.formatTime(mediaPlayer.getCurrentPosition()));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		duration = mediaPlayer.getDuration();
		surfaceView.setVisibility(View.VISIBLE);
		rangeBar.setEnabled(true);
		startTimeView.setText(DateUtil.formatTime(0));
		endTimeView.setText(DateUtil.formatTime(duration));
		// Before any drag, the selection label shows the whole duration.
		selectTimeView.setText(getString(R.string.video_cut_video_select_time, DateUtil.formatTime(duration)));
		// Posted so CutPreparedRunnable runs after the range bar's pending layout.
		rangeBar.post(new CutPreparedRunnable(this));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		pausePlayback();
		// Completion pauses playback, rewinds the bar and makes the next play start from the left
		// handle.
		needSeekToStart = true;
		rangeBar.resetProgress();
	}

	@Override
	public void onSaveResult(boolean result, String videoPath) {
		if (result) {
			// A MediaFileScanner is built for the new file before the success dialog shows its
			// path.
			new MediaFileScanner(this, new File(videoPath));
			CutSuccessDialog dialog = new CutSuccessDialog();
			Bundle args = new Bundle();
			args.putString("path", videoPath);
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), null);
		} else {
			Toast.makeText(this, R.string.video_cut_video_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFinishWithPath(String path) {
		// The video list is reloaded and listeners notified before leaving, so the new file shows
		// up.
		VideoDataManager.getInstance().reload(this);
		VideoDataManager.getInstance().notifyDataChanged();
		if (path != null) {
			VideoOpenUtil.openVideo(this, path);
		}
		// Ends the activity whether or not a path came back.
		AndroidUtil.end(this);
	}

	@Override
	public void onNameInput(String name) {
		// For example, duration 99000, left 10 and right 40 give start 10,000,000 and end
		// 40,000,000. The long literal keeps the multiply in long range.
		final int leftPro = rangeBar.getLeftProgress(), rightPro = rangeBar.getRightProgress();
		// positions in microseconds
		long start = toMillisPosition(leftPro) * 1000l, end = toMillisPosition(rightPro) * 1000l;
		CutProgressDialog dialog = new CutProgressDialog();
		Bundle args = new Bundle();
		args.putParcelable("video", video);
		args.putLong("start", start);
		// Passes the length of the range, not its end: 30,000,000 in the example.
		args.putLong("duration", end - start);
		args.putString("name", name);
		dialog.setArguments(args);
		dialog.show(getSupportFragmentManager(), null);
	}

}
