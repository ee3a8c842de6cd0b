/*
 * Plays the shared PlayerManager's video on a TextureView, and wires it to a VideoController, a
 * subtitle view and a single container that swaps controller fragments. Work arrives through
 * @Subscribe bus handlers (item change, prepare, play state, progress, subtitle and completion
 * events) and through lifecycle callbacks. Each new surface texture is handed to PlayerManager as
 * its video display. Prepare events then apply orientation and display mode and make the texture
 * visible. Fields such as firstPrepare, displayMode, zoom and autoPlay carry state between these
 * callbacks: firstPrepare gates once-per-item setup, and autoPlay carries the intent to play from
 * onPause or the home key to onResume. Background and home-key handling, the switch to a floating
 * window and restoring a saved playlist are coordinated here as well.
 */
package com.prisario.video.activity;

import display.VideoDisplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import app.sleep.PlayerManager;
import app.sleep.SleepTimer;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.subtitle.view.SubtitleDragLayout;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.mediaplayer.view.SurfaceOverlayView;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.entity.VideoSavedState;
import com.prisario.video.mode.receive.HomeReceiver;
import com.prisario.video.mode.video.view.VideoController;
import com.prisario.video.mode.video.view.VideoDisplayView;
import com.prisario.video.mode.video.view.VideoOverlayView;

import free.mediaplayer.mp3.audio.music.R;

import java.util.List;

import videoutil.ActivityHelper;
import settings.AppSettings;
import util.ScreenUtils;

import util.CastUtils;
import util.DensityUtils;
import util.DebugConfig;
import util.MainHandler;
import util.ToastUtil;

import bus.Subscribe;

import base.BaseFragment;

import controller.ControllerFragment;

import controllerui.PlaylistFragment;
import controllerui.VolumeFragment;

import home.HomeKeyEvent;

import itemevent.MediaItemChangedEvent;

import playerevent.MediaDisplayChangedEvent;
import playerevent.MediaPlayCompleteEvent;
import playerevent.MediaPreparedEvent;
import playerevent.MusicProgressEvent;
import playerevent.MusicStateEvent;
import playerevent.VideoPlayCompleteEvent;

import subtitleevent.SubtitleDownloadResultEvent;
import subtitleevent.SubtitleLoadResultEvent;
import subtitleevent.SubtitleOffsetEvent;
import subtitleevent.SubtitleSettingChangedEvent;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import util.StatusBarUtil;
import window.WindowUtils;
import loader.MediaLoader;
import subtitle.PlaybackHelper;
import app.video.VideoActionHelper;

/**
 * Implements SleepTimer ticks so the controller can show the countdown, and SurfaceTextureListener
 * so the player output follows each TextureView this class creates.
 */
public class VideoPlayActivity extends VideoBaseActivity implements SleepTimer.TickListener, TextureView.SurfaceTextureListener {
	private SubtitleDragLayout subtitleDragLayout;
	private SubtitleView subtitleView;
	private View nightModeCoverView;
	private FrameLayout playerParent;
	public VideoController videoController;
	private HomeReceiver homeReceiver;
	/**
	 * Passed to ScreenUtils.applyDisplayMode, so layout can depend on whether a subtitle is
	 * loading; cleared when a different item arrives.
	 */
	private boolean subtitleLoading = false;
	/**
	 * Starts true but initData overwrites it from the intent extra (default false); onResume
	 * consumes it once and sets it back to false.
	 */
	private boolean autoPlay = true;
	private boolean landscape = false;
	/**
	 * Reloaded from settings by every resetTextureView, and persisted by applyDisplayMode when
	 * saving is on.
	 */
	private int displayMode = 0;
	private float zoom = 1.0f;
	/**
	 * True until the first finished prepare of an item; onMediaPrepared uses it to do orientation
	 * and first-prepare setup only once per item.
	 */
	private boolean firstPrepare = true;
	/**
	 * Both values come only from SleepTimer ticks in onTick.
	 */
	private long playPosition;
	private int playState;
	/**
	 * Set by the home-key handler when floating is possible; read by onResume to start the
	 * floating player.
	 */
	private boolean backgroundPlayPending;
	/**
	 * Lets togglePlayback run at most once per resume; onResume clears it.
	 */
	private boolean backgroundHandled;
	/**
	 * Set when request 10119 returns, and cleared in onRestart only after the overlay permission
	 * is found granted.
	 */
	private boolean returnedFromSettings;

	public boolean controllerLocked = false;
	/**
	 * Completion work deferred while a controller fragment is shown; hideController runs it and
	 * then drops it.
	 */
	private Runnable pendingAction;
	private boolean controllerFragmentShown;
	private TextureView textureView;
	private MediaItem currentMediaItem = null;

	/**
	 * Chooses what leaving the screen does, based on the background play setting; any value other
	 * than 0, 1 or 2 does nothing.
	 */
	private void togglePlayback() {
		switch (AppSettings.getInstance().getBackgroundPlayMode()) {
			case 0:
				// Mode 0 stops playback, but first notes that it was playing so that onResume
				// restarts it.
				if (PlayerManager.getInstance().isPlaying())
					autoPlay = true;
				PlayerManager.getInstance().stop();
				setControllerLocked(false);
				return;
			case 1:
				// Mode 1 moves playback to a floating window if overlays are allowed; otherwise it
				// asks for permission, and onActivityResult and onRestart finish that path.
				if (WindowUtils.canDrawOverlays(this)) {
					PlayerManager.getInstance().switchToFloatingWindow(false);
				} else {
					WindowUtils.requestOverlayPermission(this, true);
				}
				return;
			case 2:
				// Mode 2 keeps the player on a background display; a player that is not playing is
				// stopped instead of being kept alive.
				PlayerManager.getInstance().setVideoDisplay(VideoDisplay.background());
				if (!PlayerManager.getInstance().isPlaying())
					PlayerManager.getInstance().stop();
				return;
		}
	}

	/**
	 * The extra is read back in initData; a missing extra counts as false there.
	 */
	public static void launch(Context context, boolean autoPlay) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra("KEY_AUTO_PLAY", autoPlay);
		// Starting from a non-Activity context needs an extra flag on the intent.
		if (!(context instanceof Activity)) {
			intent.addFlags(268435456);
		}
		context.startActivity(intent);
	}

	/**
	 * Listens for the system's close-dialogs broadcast; on API 26 and later the overload that
	 * takes flags is used. The receiver is registered at the end of initView and released in
	 * onDestroy.
	 */
	private void registerHomeReceiver() {
		homeReceiver = new HomeReceiver();
		IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		if (Build.VERSION.SDK_INT >= 26) {
			registerReceiver(homeReceiver, intentFilter, 2);
		} else {
			registerReceiver(homeReceiver, intentFilter);
		}
	}

	private void unregisterHomeReceiver() {
		if (homeReceiver != null) {
			unregisterReceiver(homeReceiver);
		}
	}

	/**
	 * Replaces the TextureView with a new one, so the next onSurfaceTextureAvailable attaches a
	 * fresh Surface to the player.
	 */
	private void resetTextureView() {
		if (textureView != null && textureView.getParent() != null) {
			// The listener is cleared before removal so that the old texture's callbacks no longer
			// reach this activity.
			textureView.setSurfaceTextureListener(null);
			((ViewGroup) textureView.getParent()).removeView(textureView);
		}
		textureView = new TextureView(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, DensityUtils.dp2px(this, 200f));
		layoutParams.gravity = 17;
		textureView.setLayoutParams(layoutParams);
		// Index 0 places the texture below the other children of playerParent, so overlays stay on
		// top.
		playerParent.addView(textureView, 0);

		// Without the save-display-mode setting, each new texture starts in mode 0.
		if (!AppSettings.getInstance().isSaveDisplayMode())
			displayMode = 0;
		else
			displayMode = AppSettings.getInstance().getDisplayMode();

		textureView.setSurfaceTextureListener(this);
		// Kept invisible until onMediaPrepared sets the alpha to 1.
		textureView.setAlpha(0);
	}

	@Override
	public void showFragment(BaseFragment playerControllerFragment, boolean addBackStack, boolean ignore) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.video_play_controller_container, playerControllerFragment,
				playerControllerFragment.getClass().getSimpleName());
		if (addBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commitAllowingStateLoss();
	}

	public boolean isVideoPlaying() {
		return videoController.getControlState().isPlaying();
	}

	public void hideController() {
		// The fragment is hidden rather than removed; a deferred completion action runs only if a
		// fragment was actually found.
		controllerFragmentShown = false;
		ControllerFragment fragment = (ControllerFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
		if (fragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.hide(fragment);
			transaction.commitAllowingStateLoss();
			if (pendingAction != null) {
				pendingAction.run();
				pendingAction = null;
			}
		}
	}

	public boolean isControllerLocked() {
		return controllerLocked;
	}

	/**
	 * Any exception from the lookup or the cast is logged, and null is returned.
	 */
	public ControllerFragment getControllerFragment() {
		try {
			return (ControllerFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
		} catch (Exception e) {
			DebugConfig.logException("MainActivity", e);
		}
		return null;
	}

	public ControllerFragment findControllerFragment() {
		try {
			return (ControllerFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
		} catch (Exception e) {
			DebugConfig.logException("MainActivity", e);
		}
		return null;
	}

	/**
	 * Reports the visibility of the cover view that toggleNightMode flips.
	 */
	public boolean isControlsVisible() {
		return nightModeCoverView.getVisibility() == View.VISIBLE;
	}

	public VideoController getVideoController() {
		return videoController;
	}

	public int getDisplayMode() {
		return this.displayMode;
	}

	public int getPlayState() {
		return playState;
	}

	public TextureView getTextureView() {
		return textureView;
	}

	@Subscribe
	public void backgroundPlay(HomeKeyEvent event) {
		if (isResumed && WindowUtils.canDrawOverlays(this) && videoController.isFloatingEnabled()) {
			backgroundPlayPending = true;
		}
		if (!backgroundHandled) {
			backgroundHandled = true;
			togglePlayback();
		}
	}

	@Override
	public void onTick(int playState, long playPosition) {
		this.playPosition = playPosition;
		this.playState = playState;
		if (playState == 2)
			videoController.onSleepTimerFinished();
		videoController.updateSleepTimer();
	}

	@Override
	protected void initView(View root, Bundle s) {
		// The order matters: the subtitle view must exist before onMediaPlayStateChanged, and
		// playerParent must be found before resetTextureView adds the texture to it.
		ScreenUtils.setFullScreen(this, true);
		ScreenUtils.hideNavigationBar(this);
		this.subtitleDragLayout = findViewById(R.id.player_subtitle_drag_layout);
		this.subtitleView = findViewById(R.id.player_subtitle_view);
		this.videoController = new VideoController(this,
				(VideoOverlayView) findViewById(R.id.video_overlay_view),
				(VideoDisplayView) findViewById(R.id.video_display_view),
				(SurfaceOverlayView) findViewById(R.id.surface_overlay_view));
		videoController.init();
		if (AppSettings.getInstance().hasSavedBrightness()) {
			videoController.setBrightness(this, AppSettings.getInstance().getSavedBrightness());
		}
		this.playerParent = findViewById(R.id.player_parent);
		nightModeCoverView = root.findViewById(R.id.night_mode_cover_view);
		nightModeCoverView.setVisibility(View.GONE);
		resetTextureView();

		// Syncs the subtitle view with the current play state, since no state event may arrive for
		// playback that is already running.
		onMediaPlayStateChanged(MusicStateEvent.create(PlayerManager.getInstance().isPlaying()));
		currentMediaItem = PlayerManager.getInstance().getCurrentItem();

		if (AppSettings.getInstance().isFirstLaunch()) {
			AppSettings.getInstance().setFirstLaunched();
			showPlaylist();
		}

		SleepTimer.getInstance().addListener(this);
		// On first use, and on each opening unless subtitle settings are remembered, the subtitle
		// style defaults to color -1 (opaque white) at 18 sp before it is applied.
		if (!AppSettings.getInstance().isSubtitleStyleInitialized() || !AppSettings.getInstance().isRememberSubtitleSettings()) {
			AppSettings.getInstance().setSubtitleTextColor(-1);
			AppSettings.getInstance().setSubtitleTextSize(18);
		}
		// Applies the stored (possibly just-reset) colour, size and visibility to the subtitle
		// view.
		onSubtitleSettingChanged(SubtitleSettingChangedEvent.create());
		// Loads subtitles for an item that was already current before the activity opened, marking
		// it media type 1 as onMediaItemChanged does.
		if (this.subtitleDragLayout != null && this.subtitleView != null && currentMediaItem != null) {
			this.subtitleDragLayout.setMediaItem(currentMediaItem);
			currentMediaItem.setMediaType(1);
			PlaybackHelper.loadSubtitle(currentMediaItem, this.subtitleView);
		}
		registerHomeReceiver();
	}

	public long getPlayPosition() {
		return playPosition;
	}

	public float getZoom() {
		return this.zoom;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_play;
	}

	public boolean isSubtitleLoading() {
		return this.subtitleLoading;
	}

	@Override
	public void finish() {
		if (PlayerManager.getInstance().getVideoDisplay().getType() == 1) {
			PlayerManager.getInstance().setVideoDisplay(VideoDisplay.none());
			PlayerManager.getInstance().stop();
			PlayerManager.getInstance().setVideoMode(false);
			PlayerManager.getInstance().savePosition(PlayerManager.getInstance().getCurrentPosition());
			PlayerManager.getInstance().notifyDisplayChanged();
		}
		super.finish();
	}

	@Override
	protected boolean initData(Bundle s) {
		// The window flag is added and the status bar made translucent before the base class
		// initialises.
		getWindow().addFlags(128);
		ScreenUtils.setStatusBarColor(this, 0);
		StatusBarUtil.setTranslucent(this, true);
		ActivityHelper.setup(this);
		if (getIntent() != null) {
			// Unless the display type is already 1, a surface display with no Surface yet is
			// installed; onSurfaceTextureAvailable later fills it in, but only while the type is
			// 1.
			if (PlayerManager.getInstance().getVideoDisplay().getType() != 1) {
				PlayerManager.getInstance().setVideoDisplay(VideoDisplay.surface(null));
			}
			this.autoPlay = getIntent().getBooleanExtra("KEY_AUTO_PLAY", false);
		}
		return super.initData(s);
	}

	public void onPlaybackStarted() {
	}

	/** The user paused the video: where it stands is kept at once, to go on from there later. */
	public void onPlayerIdle() {
		PlayerManager.getInstance().savePosition(PlayerManager.getInstance().getCurrentPosition());
	}

	@Override
	protected boolean isLoadDataOnCreate() {
		return false;
	}

	public void setGestureEnabled(boolean enabled) {
		videoController.setGestureEnabled(enabled);
	}

	public void setControllerLocked(boolean controllerLocked) {
		this.controllerLocked = controllerLocked;
	}

	public void setSubtitleDragEnabled(boolean enabled) {
		this.subtitleDragLayout.setCanDrag(enabled);
	}

	@Override
	protected Object loadData(Object obj) {
		return MediaLoader.loadMediaList(1, new MediaSet(-9), false);
	}

	public void setSubtitleLoading(boolean loading) {
		this.subtitleLoading = loading;
	}

	public void toggleNightMode() {
		if (nightModeCoverView.getVisibility() == View.VISIBLE) {
			nightModeCoverView.setVisibility(View.GONE);
		} else {
			nightModeCoverView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Marks the return from request 10119 so that onRestart checks the overlay permission.
		if (requestCode == 10119) {
			returnedFromSettings = true;
		}
	}

	@Override
	public void onBackPressed() {
		// Back-stack entries are popped first; after that the controller may consume back, and
		// only if it does not does the activity handle it.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else if (!videoController.onBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * The current display mode is reapplied without resetting the zoom. An open VolumeFragment is
	 * closed and reopened so it is rebuilt for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation value 2 sets landscape; any other value clears it.
		if (newConfig.orientation == 2) {
			landscape = true;
		} else {
			landscape = false;
		}
		videoController.onConfigurationChanged(newConfig);
		applyDisplayMode(this.displayMode, false, false);

		if (findControllerFragment() != null && findControllerFragment() instanceof VolumeFragment) {
			onBackPressed();
			showFragment(new VolumeFragment(), true);
		}
	}

	@Override
	protected void onDestroy() {
		// Null-checked because the controller is created in initView, which may not have run.
		if (videoController != null) {
			videoController.release();
		}
		unregisterHomeReceiver();
		SleepTimer.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key 24 sends true and key 25 sends false, to an open VolumeFragment or else to the
		// controller; both keys are consumed, and other keys go to the superclass.
		if (keyCode == 24) {
			if (findControllerFragment() != null && findControllerFragment() instanceof VolumeFragment) {
				((VolumeFragment) findControllerFragment()).onVolumeKey(true);
			} else {
				videoController.adjustVolume(true);
			}
			return true;
		} else if (keyCode != 25) {
			return super.onKeyDown(keyCode, event);
		} else {
			if (findControllerFragment() != null && findControllerFragment() instanceof VolumeFragment) {
				((VolumeFragment) findControllerFragment()).onVolumeKey(false);
			} else {
				videoController.adjustVolume(false);
			}
			return true;
		}
	}

	@Subscribe
	public void onMediaDisplayChanged(MediaDisplayChangedEvent mediaDisplayChangedEvent) {
		// Any display type other than 1 means this screen no longer shows the video, so it closes.
		if (mediaDisplayChangedEvent.getDisplay().getType() != 1) {
			finish();
		}
	}

	/**
	 * The path comparison must happen before currentMediaItem is replaced. A new item with the
	 * same path keeps the existing texture and prepare state. currentMediaItem is null while a
	 * restored screen waits for its queue.
	 */
	@Subscribe
	public void onMediaItemChanged(MediaItemChangedEvent mediaItemChangedEvent) {
		// Example: an event whose path equals the current path skips the reset, so the surface and
		// firstPrepare stay as they are while subtitles reload.
		if (currentMediaItem == null || !currentMediaItem.getPath().equals(mediaItemChangedEvent.getMediaItem().getPath())) {
			resetTextureView();
			setGestureEnabled(false);
			firstPrepare = true;
			this.subtitleLoading = false;
		}
		currentMediaItem = mediaItemChangedEvent.getMediaItem();
		// Every incoming item is marked media type 1 before its subtitles are loaded.
		currentMediaItem.setMediaType(1);
		if (this.subtitleDragLayout != null && this.subtitleView != null) {
			this.subtitleDragLayout.setMediaItem(currentMediaItem);
			PlaybackHelper.loadSubtitle(currentMediaItem, this.subtitleView);
		}
	}

	@Subscribe
	public void onMediaPlayComplete(MediaPlayCompleteEvent event) {
		finish();
	}

	@Subscribe
	public void onMediaPlayStateChanged(MusicStateEvent musicStateEvent) {
		// Keeps the subtitle view's playing flag in step with the player.
		subtitleView.setPlaying(musicStateEvent.isPlaying());
		if (musicStateEvent.isPlaying()) {
			onPlaybackStarted();
		}
	}

	/**
	 * Ignores events that are still preparing. onFirstPrepared runs once per item, and only when
	 * the duration exceeds 1000; firstPrepare is set back to true only when onMediaItemChanged
	 * sees a different path. Applying the mode here also resets the zoom to 1.0. The
	 * orientation setting is taken once per item.
	 */
	@Subscribe
	public void onMediaPrepared(MediaPreparedEvent preparedEvent) {
		// Example: an item of duration 800 still gets its orientation but skips onFirstPrepared;
		// firstPrepare becomes false anyway, so the call never comes later for that item.
		if (!preparedEvent.isPreparing()) {
			if (firstPrepare) {
				ScreenUtils.applyOrientation(this, preparedEvent.getMediaItem());
			}
			if (preparedEvent.getMediaItem().getDuration() > 1000 && firstPrepare) {
				videoController.onFirstPrepared();
			}
			applyDisplayMode(VideoPlayActivity.this.displayMode, true, false);
			// The texture turns visible only after the display mode has been applied.
			textureView.setAlpha(1);
			firstPrepare = false;
		}
	}

	@Override
	public void onMultiWindowModeChanged(boolean z, Configuration newConfig) {
		super.onMultiWindowModeChanged(z, newConfig);
		// Resets the display to a surface with no Surface and builds a new texture, whose
		// availability callback reattaches the player.
		PlayerManager.getInstance().setVideoDisplay(VideoDisplay.surface(null));
		resetTextureView();
	}

	@Subscribe
	public void onMusicProgressChanged(MusicProgressEvent progressEvent) {
		// Keeps subtitles in time with progress; while seeking, the overlay is refreshed too.
		this.subtitleView.setCurrentTime(progressEvent.getPosition());
		if (PlayerManager.getInstance().isSeeking()) {
			refreshOverlay();
		}
	}

	/**
	 * autoPlay is set only when this activity's display was playing, so onResume resumes exactly
	 * what was paused here; unless the resume-status setting is on, it comes back paused.
	 */
	@Override
	protected void onPause() {
		// Example: with resume-status off, autoPlay becomes false, so onResume leaves the video
		// paused.
		if (PlayerManager.getInstance().getVideoDisplay().getType() == 1 && PlayerManager.getInstance().isPlaying()) {
			this.autoPlay = AppSettings.getInstance().isResumeStatus();
			PlayerManager.getInstance().pause();
		}
		// Lock is dropped on every pause, whether or not playback was paused.
		setControllerLocked(false);
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request 12302 closes the screen whatever the grant results are.
		if (requestCode == 12302) {
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The check waits 500 ms after the restart; if the permission is still missing,
		// returnedFromSettings stays set for a later restart.
		if (returnedFromSettings && WindowUtils.isPermissionRequested()) {
			WindowUtils.setPermissionRequested(false);
			getRootView().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (WindowUtils.canDrawOverlays(VideoPlayActivity.this)) {
						PlayerManager.getInstance().switchToFloatingWindow(true);
						returnedFromSettings = false;
					}
				}
			}, 500);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		VideoSavedState videoSavedState = savedInstanceState.getParcelable("last_video_saved_state");
		if (DebugConfig.debug)
			Log.e("VideoPlayActivity", "onRestoreInstanceState :" + videoSavedState);
		// Restores only into an empty player queue, so a live queue is never replaced; the saved
		// state reaches onDataLoaded as its first argument.
		if (videoSavedState != null && PlayerManager.getInstance().getItemCount() == 0) {
			loadDataFor(videoSavedState);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the floating player requested by the home-key path, and clears the stored pending
		// setting.
		if (backgroundPlayPending && AppSettings.getInstance().isFloatingPending() && WindowUtils.canDrawOverlays(this)) {
			VideoActionHelper.startFloatingPlayer(this);
			AppSettings.getInstance().setFloatingPending(false);
		}
		if (videoController.isFullScreen())
			ScreenUtils.setFullScreen(this, true);
		// Re-arms the home-key handling for the next time the screen is left.
		backgroundHandled = false;
		// autoPlay is consumed before play, so the next resume does not restart playback by
		// itself.
		if (PlayerManager.getInstance().getVideoDisplay().getType() == 1 && this.autoPlay) {
			this.autoPlay = false;
			PlayerManager.getInstance().play();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		VideoSavedState videoSavedState = VideoSavedState.create();
		if (DebugConfig.debug)
			Log.e("VideoPlayActivity", "onSaveInstanceState :" + videoSavedState);
		// An empty list is not saved, so onRestoreInstanceState then reads null and restores
		// nothing.
		if (videoSavedState.getListSize() > 0) {
			outState.putParcelable("last_video_saved_state", videoSavedState);
		}
	}

	@Subscribe
	public void onSubtitleDownloadResult(SubtitleDownloadResultEvent subtitleDownloadResultEvent) {
		// A null path means the download failed; the path, null included, is still saved against
		// the request's video path.
		String subtitlePath = subtitleDownloadResultEvent.getSubtitlePath();
		if (subtitlePath != null) {
			ToastUtil.show(this,
					getString(R.string.video_subtitle_download_succeed, subtitleDownloadResultEvent.getSubtitle().getName()));
		} else {
			ToastUtil.show(this,
					getString(R.string.video_subtitle_download_failed, subtitleDownloadResultEvent.getSubtitle().getName()));
		}
		PlaybackHelper.saveSubtitlePath(subtitleDownloadResultEvent.getRequest().getVideoPath(), subtitlePath);
	}

	@Subscribe
	public void onSubtitleLoadResult(SubtitleLoadResultEvent subtitleLoadResultEvent) {
		this.subtitleView.setSubtitle(subtitleLoadResultEvent.getSource(), subtitleLoadResultEvent.getSubtitles());
		// Dragging is enabled only when subtitles are visible and a subtitle list exists.
		this.subtitleDragLayout
				.setEnabled(AppSettings.getInstance().isSubtitleVisible() && subtitleLoadResultEvent.getSubtitles() != null);
	}

	@Subscribe
	public void onSubtitleOffset(SubtitleOffsetEvent event) {
		// Re-syncs to the current position so that a new offset shows at once, even while paused.
		this.subtitleView.setCurrentTime(PlayerManager.getInstance().getCurrentPosition());
	}

	@Subscribe
	public void onSubtitleSettingChanged(SubtitleSettingChangedEvent subtitleSettingEvent) {
		// The text size is applied in sp units.
		this.subtitleView.setTextColor(AppSettings.getInstance().getSubtitleTextColor());
		this.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().getSubtitleTextSize());
		this.subtitleView.setVisibility(AppSettings.getInstance().isSubtitleVisible() ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
		// Wraps the texture in a Surface for the player, then replays a prepare event with the
		// player's current preparing flag, so an item that is already prepared gets its display
		// mode and becomes visible.
		if (PlayerManager.getInstance().getVideoDisplay().getType() == 1) {
			PlayerManager.getInstance().setVideoDisplay(VideoDisplay.surface(new Surface(surfaceTexture)));
			if (PlayerManager.getInstance().getCurrentItem() != null) {
				onMediaPrepared(MediaPreparedEvent.create(PlayerManager.getInstance().getCurrentItem(), PlayerManager.getInstance().isPreparing()));
			}
			return;
		}
		finish();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}

	/**
	 * With resetZoom the zoom goes back to 1.0 before getZoom is read; the mode is persisted when
	 * the save setting is on, then applied to the layout and to the controller.
	 */
	public void applyDisplayMode(int displayMode, boolean resetZoom, boolean fromUser) {
		if (resetZoom) {
			this.zoom = 1.0f;
		}
		this.displayMode = displayMode;
		if (AppSettings.getInstance().isSaveDisplayMode()) {
			AppSettings.getInstance().setDisplayMode(VideoPlayActivity.this.displayMode);
		}
		ScreenUtils.applyDisplayMode(this, textureView, nightModeCoverView, this.displayMode,
				getZoom(), this.subtitleLoading);
		videoController.setDisplayMode(this.displayMode, fromUser);
	}

	@Override
	protected void onDataLoaded(Object obj, Object obj2) {
		// The first argument carries the saved state and the second the loaded list.
		List<MediaItem> list = (List) CastUtils.cast(obj2);
		final VideoSavedState videoSavedState = (VideoSavedState) CastUtils.cast(obj);
		if (DebugConfig.debug)
			Log.e("VideoPlayActivity", "onDataLoaded :" + list.size());
		// Example: a saved size of 12 with 11 items loaded restores nothing, since the saved index
		// could point at the wrong item.
		if (videoSavedState.getListSize() == list.size()) {
			PlayerManager.getInstance().setPlayMode(videoSavedState.getPlayMode());
			PlayerManager.getInstance().setPlaylist(list, videoSavedState.getIndex(), 0);
			// The seek waits 500 ms and is skipped if the activity is destroyed or playback has
			// already started.
			MainHandler.getInstance().postDelayed(() -> {
				if (!isDestroyed() && !PlayerManager.getInstance().isPlaying()) {
					PlayerManager.getInstance().seekTo(videoSavedState.getPosition(), false);
				}
			}, 500);

		}

	}

	public void setVideoSize(int videoWidth, int videoHeight) {
		ScreenUtils.setVideoSize(this, textureView, videoWidth, videoHeight);
	}

	/**
	 * Applies a ratio without storing it; keepZoom stores one, which later applyDisplayMode calls
	 * without resetZoom reuse.
	 */
	public void setZoomRatio(float zoomRatio) {
		ScreenUtils.applyDisplayMode(this, textureView, nightModeCoverView, displayMode, zoomRatio,
				subtitleLoading);
	}

	public void resetVideoTransform() {
		ScreenUtils.resetTransform(this, textureView);
	}

	public void keepZoom(float zoom) {
		this.zoom = zoom;
	}

	public void updateControllerState() {
	}

	@Override
	public void onThemeChanged(SkinAttributes theme) {
		ThemeManager.getInstance().applyTheme(getRootView(), this);
	}

	public void resetVideoOverlay() {
		videoController.resetOverlay();
	}

	public void showPlaylist() {
		// Marks a controller fragment as shown, so completion waits for hideController; the
		// playlist is not added to the back stack.
		controllerFragmentShown = true;
		showFragment(PlaylistFragment.newInstance(), false);
	}


	/**
	 * Unlike showFragment, this never adds to the back stack and leaves controllerFragmentShown
	 * unchanged.
	 */
	public void showControllerFragment(ControllerFragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.video_play_controller_container, fragment, fragment.getClass().getSimpleName());
		transaction.commitAllowingStateLoss();
	}

	public void refreshOverlay() {
		videoController.refreshOverlay();
	}

	@Subscribe
	public void onMediaPlayComplete(VideoPlayCompleteEvent event) {
		// Only the latest deferred action is kept; it runs when hideController finds the fragment.
		if (controllerFragmentShown) {
			// Deferred until the controller fragment is hidden
			this.pendingAction = () -> {
				VideoActionHelper.onVideoComplete(this);
			};
		} else {
			VideoActionHelper.onVideoComplete(this);
		}
	}

}
