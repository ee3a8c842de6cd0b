/*
 * Provides the full-screen video player overlay: top, side and bottom control bars, a seek bar,
 * A-B loop display, and play, lock, rotate, ratio, float, capture and speed buttons. Taps are
 * routed to PlayerManager, AudioManager, AppSettings, the host VideoPlayActivity and an injected
 * VideoController, while subscribed bus events push player state back into the widgets. Three
 * flags are shared across methods: controlsVisible, seeking and abViewVisible. A posted
 * hideControlsTask auto-hides the bars 3000 ms after touches or play, and it is restarted only
 * while playing. setController and setDisplayView should be called before user input, because
 * click, seek and lock paths call the controller without a null check.
 */
package com.prisario.video.mode.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.sleep.AudioManager;
import app.sleep.PlayerManager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.view.VideoSeekBar;
import com.prisario.video.view.VideoSeekBar.OnSeekBarChangeListener;

import bus.EventBus;

import free.mediaplayer.mp3.audio.music.R;

import res.DialogDrawables;

import touch.RepeatTouchListener;
import touch.RepeatTouchListener.RepeatListener;

import controls.ControlsHelper;

import util.CommonUtils;
import helper.ViewHelper;
import window.WindowUtils;

import skin.SkinAttributes;
import skin.SkinAwareItem;
import app.theme.ThemeManager;

import settings.AppSettings;
import mediautil.MediaItemUtil;
import util.ScreenUtils;
import util.DateUtil;

import util.DensityUtils;
import util.DrawableUtils;
import util.FeatureUtils;
import util.ToastUtil;

import bus.Subscribe;

import itemevent.MediaItemChangedEvent;

import event.ABSelectEvent;
import event.ABStateEvent;
import playerevent.MediaPreparedEvent;
import playerevent.MusicProgressEvent;
import playerevent.MusicStateEvent;
import event.SpeedChangeEvent;
import event.VolumeChangeEvent;

import fragment.SettingsFragment;

public class VideoOverlayView extends FrameLayout implements View.OnClickListener, RepeatListener,
        OnSeekBarChangeListener {

    private View topView;
    private View leftView;
    private View rightView;
    private ConstraintLayout bottomView;
    private View bottomController;
    /**
     * Container of the A-B loop bar; hidden while the seek bar is being dragged and shown again on
     * release.
     */
    private final View abLayout;
    private final VideoABView abView;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView maxTimeView;
    private TextView speedView;
    private VideoSeekBar seekBar;
    private ImageView playButton;
    private ImageView volumeButton;
    private LinearLayout timingParent;
    private ImageView timingIcon;
    private TextView timingText;
    private ImageView lockedButton;
    private ImageView rotateButton;
    private ImageView scaleButton;
    private ImageView rewindButton;
    private ImageView fastForwardButton;
    /**
     * Set from each MediaPreparedEvent; repeat seeking, seek previews and capture read it, so it
     * is null until the first prepare.
     */
    private MediaItem mediaItem;
    /**
     * Injected through setController. hasController() is true only when this is set and
     * controller.isLocked() is true, so that helper really means "in locked mode".
     */
    private VideoController controller;
    private VideoPlayActivity activity;
    private VideoDisplayView displayView;
    private ControlsHelper controlsHelper;
    /**
     * True while only the seek row of the bottom bar is shown (seek mode); enterSeekMode sets it,
     * and exitSeekMode and unlockControls clear it.
     */
    private boolean seeking = false;
    /**
     * Remembers what setABViewVisible asked for, so that leaving lock mode can restore the A-B
     * view that lock mode hid.
     */
    private boolean abViewVisible = false;
    /**
     * Tracks whether the full control set is logically shown; onClick uses it to decide whether a
     * tap acts on a button or only reveals the controls.
     */
    private boolean controlsVisible = false;
    /**
     * Shading drawn behind the top and bottom bars in dispatchDraw, so white controls stay
     * readable over bright video.
     */
    private final Drawable topGradient, bottomGradient;
    /**
     * Parallel to ratioNames: index i in both arrays describes display mode i, and the 8 entries
     * set the wrap point of the ratio button cycle.
     */
    private int[] ratioIcons = {
            R.drawable.video_vector_ratio_best, R.drawable.video_vector_ratio_fill,
            R.drawable.video_vector_ratio_original, R.drawable.video_vector_ratio_189,
            R.drawable.video_vector_ratio_169, R.drawable.video_vector_ratio_43,
            R.drawable.video_vector_ratio_fill_h, R.drawable.video_vector_ratio_fill_v};
    private int[] ratioNames = {R.string.video_best_fit, R.string.video_fill, R.string.video_ratio_original
            , R.string.video_ratio189, R.string.video_ratio169, R.string.video_ratio43, R.string.video_fit_horizontal,
            R.string.video_fit_vertical};

    /**
     * The context is cast to VideoPlayActivity, so inflating this view in any other context throws
     * ClassCastException.
     */
    public VideoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (VideoPlayActivity) context;
        // Inflates the overlay layout with this view as its parent, so every findViewById below
        // searches that layout.
        inflate(context, R.layout.video_overlay_controller, this);
        controlsHelper = new ControlsHelper(this);
        leftView = findViewById(R.id.video_overlay_Left);
        topView = findViewById(R.id.video_overlay_top);
        rightView = findViewById(R.id.video_overlay_right);
        bottomView = (ConstraintLayout) findViewById(R.id.video_overlay_bottom);
        abLayout = findViewById(R.id.fl_bottom_ab);
        // Pads the bars for the system window area, each on its own edge.
        ViewHelper.adjustTop(topView);
        ViewHelper.adjustSide(leftView, true);
        ViewHelper.adjustSide(rightView, false);
        ViewHelper.adjustBottom(bottomView);
        bottomController = findViewById(R.id.video_overlay_bottom_controller);
        abView = (VideoABView) findViewById(R.id.video_ab_view);
        titleView = (TextView) findViewById(R.id.video_overlay_title);
        currentTimeView = (TextView) findViewById(R.id.video_overlay_current_time);
        maxTimeView = (TextView) findViewById(R.id.video_overlay_max_time);
        speedView = (TextView) findViewById(R.id.video_overlay_speed);
        // The speed label gets a click handler only where speed change is supported; elsewhere it
        // is removed from layout, and showControls and unlockControls keep it hidden.
        if (FeatureUtils.isSpeedSupported()) {
            speedView.setOnClickListener(this);
        } else {
            speedView.setVisibility(GONE);
        }
        seekBar = (VideoSeekBar) findViewById(R.id.video_overlay_seek);
        seekBar.setOnSeekBarChangeListener(this);
        playButton = (ImageView) findViewById(R.id.video_overlay_play);
        playButton.setOnClickListener(this);
        lockedButton = (ImageView) findViewById(R.id.video_overlay_locked);
        lockedButton.setOnClickListener(this);
        volumeButton = (ImageView) findViewById(R.id.video_overlay_volume);
        volumeButton.setOnClickListener(this);
        timingParent = (LinearLayout) findViewById(R.id.video_overlay_timing_parent);
        timingIcon = (ImageView) findViewById(R.id.video_overlay_timing);
        timingText = (TextView) findViewById(R.id.tv_timing);
        findViewById(R.id.video_overlay_back).setOnClickListener(this);
        findViewById(R.id.video_overlay_setting).setOnClickListener(this);
        findViewById(R.id.video_overlay_unlocked).setOnClickListener(this);
        rotateButton = (ImageView) findViewById(R.id.video_overlay_rotate);
        rotateButton.setOnClickListener(this);
        ScreenUtils.initRotateButton(rotateButton);
        findViewById(R.id.video_overlay_float).setOnClickListener(this);
        findViewById(R.id.video_overlay_capture).setOnClickListener(this);
        scaleButton = (ImageView) findViewById(R.id.video_overlay_scale);
        scaleButton.setOnClickListener(this);
        findViewById(R.id.video_overlay_previous).setOnClickListener(this);
        findViewById(R.id.video_overlay_next).setOnClickListener(this);
        findViewById(R.id.video_overlay_queue).setOnClickListener(this);
        rewindButton = (ImageView) findViewById(R.id.video_overlay_rewind);
        // Rewind and fast forward use a touch listener instead of click, which calls onRepeatClick
        // with a repeat count.
        rewindButton.setOnTouchListener(new RepeatTouchListener(this));
        fastForwardButton = (ImageView) findViewById(R.id.video_overlay_fast_forward);
        fastForwardButton.setOnTouchListener(new RepeatTouchListener(this));
        applyTheme(ThemeManager.getInstance().getCurrentSkin());
        // Both gradients run from partly transparent black to fully transparent, mirrored so each
        // darkens toward its own screen edge.
        topGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x4d000000, 0x00000000});
        bottomGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x00000000, 0x4d000000});
    }

    @Override
    public void onRepeatClick(View v, int repeatTimes) {
        // Each repeat moves 10000 ms times repeatTimes from the current position, clamped to 1.
        // Example: at 25000 ms with repeatTimes 3 the target is -5000, clamped to 1, so the
        // start-reached toast shows and playback seeks to 1.
        if (v.getId() == R.id.video_overlay_rewind) { // 快退
            int seekTarget = Math.max(1, PlayerManager.getInstance().getCurrentPosition() - repeatTimes * 10000);
            if (seekTarget == 1) {
                ToastUtil.show(activity, R.string.video_play_rewind_start);
            }
            PlayerManager.getInstance().seekTo(seekTarget, false);
        } else if (v.getId() == R.id.video_overlay_fast_forward) { // 快进
            // Clamped to the duration. Example: duration 60000, position 55000, repeatTimes 1
            // gives 65000, clamped to 60000; that equals the duration, so the end toast shows and
            // the seek goes to 59999 with true instead.
            int seekTarget = Math.min(mediaItem.getDuration(), PlayerManager.getInstance().getCurrentPosition() + repeatTimes * 10000);
            if (seekTarget == mediaItem.getDuration()) {
                ToastUtil.show(activity, R.string.video_play_fast_end);
                PlayerManager.getInstance().seekTo(mediaItem.getDuration() - 1, true);
            } else {
                PlayerManager.getInstance().seekTo(seekTarget, false);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(VideoSeekBar seekBar) {
        // While dragging, the controller is told tracking is on and follows the thumb center, and
        // the A-B bar is hidden.
        controller.setTracking(true);
        controller.updateThumbPosition(seekBar.getThumbCenter());
        abLayout.setVisibility(GONE);
    }

    @Override
    public void onStopTrackingTouch(VideoSeekBar seekBar) {
        if (PlayerManager.getInstance().isABLoop()) {//处于ab播放模式，防止快进和快退超出ab点范围
            // In A-B loop mode a release outside the loop is pulled back to point A. Example:
            // A=10000, B=20000, release at 25000 seeks to 10000; a release at 15000 seeks to
            // 15000.
            if (PlayerManager.getInstance().isInABRange(seekBar.getProgress())) {
                // The second argument is the play button's selected state, which
                // onMusicStateChanged keeps equal to whether the player is playing.
                PlayerManager.getInstance().seekTo(seekBar.getProgress(), playButton.isSelected());
            } else {
                PlayerManager.getInstance().seekTo(PlayerManager.getInstance().getPointA(), playButton.isSelected());
            }
        } else {
            PlayerManager.getInstance().seekTo(seekBar.getProgress(), playButton.isSelected());
        }
        controller.updateThumbPosition(seekBar.getThumbCenter());
        controller.setTracking(false);
        // A drag that began in seek mode (controls hidden) ends it with an animation, so the
        // bottom bar goes away again.
        if (seeking) {
            exitSeekMode(true);
        }
        abLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onProgressChanged(VideoSeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            controller.showSeekPreview(mediaItem, progress);
            controller.updateThumbPosition(seekBar.getThumbCenter());
        }
        currentTimeView.setText(DateUtil.formatTime(progress));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        topGradient.setBounds(0, 0, getWidth(), topView.getBottom());
        topGradient.draw(canvas);
        bottomGradient.setBounds(0, bottomView.getTop(), getWidth(), getHeight());
        bottomGradient.draw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        handleTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public boolean isSeeking() {
        return seekBar.isSeeking();
    }

    public View getBottomView() {
        return bottomView;
    }

    public View getLeftView() {
        return leftView;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public View getRightView() {
        return rightView;
    }

    public VideoSeekBar getSeekBar() {
        return seekBar;
    }

    public FrameLayout getThumbViewParent() {
        return (FrameLayout) findViewById(R.id.fl_thumb);
    }

    public View getTopView() {
        return topView;
    }

    /**
     * Only acts if seek mode is on: it restores the speed label and bottom controller, marks
     * controls visible, resizes the seek bar and re-enables it. The final display view visibility
     * follows enterSeekMode.
     */
    public void unlockControls(boolean enterSeekMode) {
        if (seeking) {
            seeking = false;
            speedView.setVisibility(FeatureUtils.isSpeedSupported() ? VISIBLE : GONE);
            bottomController.setVisibility(VISIBLE);
            controlsVisible = true;
            updateSeekBarLayout();
            if (displayView != null) {
                displayView.setVisibility(VISIBLE);
            }
            seekBar.setEnabled(true);
            if (displayView != null) {
                displayView.setVisibility(enterSeekMode ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Without animation every bar is hidden at once and the locked button is hidden only in lock
     * mode. In both cases the window goes full screen, the flag clears, any pending auto-hide is
     * cancelled and the display view is shown.
     */
    public void hideControls(boolean animate) {
        if (animate) {
            controlsHelper.animateHide();
        } else {
            topView.setVisibility(GONE);
            leftView.setVisibility(GONE);
            rightView.setVisibility(GONE);
            bottomView.setVisibility(GONE);
            abView.setTipsBarVisibility(false);
            if (hasController()) {
                lockedButton.setVisibility(GONE);
            }
        }
        ScreenUtils.setFullScreen(activity, true);
        controlsVisible = false;
        removeCallbacks(hideControlsTask);
        if (displayView != null) {
            displayView.setVisibility(VISIBLE);
        }
    }

    protected void handleTouchEvent(MotionEvent ev) {
        // A finger down cancels any pending auto-hide and running animation, so controls stay up
        // while touched. Lifting restarts the 3000 ms hide timer only while playing.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            controlsHelper.cancelAnimation();
            removeCallbacks(hideControlsTask);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(hideControlsTask);
            if (PlayerManager.getInstance().isPlaying()) {
                postDelayed(hideControlsTask, 3000);
            }
        }
    }

    /**
     * The exit animation runs only when seek mode was actually on; the seek bar is re-enabled in
     * every case and the bottom bar is hidden if visible.
     */
    public void exitSeekMode(boolean animate) {
        if (seeking && animate) {
            controlsHelper.animateExitSeek();
        }
        seekBar.setEnabled(true);
        seeking = false;
        ScreenUtils.setFullScreen(activity, true);
        if (bottomView.getVisibility() == VISIBLE) {
            bottomView.setVisibility(GONE);
        }
    }

    public boolean hasController() {
        return controller != null && controller.isLocked();
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    @Subscribe
    public void onABSelected(ABSelectEvent event) {
        // Passes the selected A and B points to the seek bar so it can draw the loop range.
        seekBar.setABRange(event.getPointA(), event.getPointB());
    }

    @Subscribe
    public void onABState(ABStateEvent event) {
        seekBar.setIsRangeState(event.isABLoop());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (PlayerManager.getInstance().getCurrentItem() != null) {
            // Skipped when no item is current, so mediaItem stays null in that case.
            onMediaPrepared(MediaPreparedEvent.create(PlayerManager.getInstance().getCurrentItem(), PlayerManager.getInstance().isPreparing()));
        }
        onMusicProgressChanged(MusicProgressEvent.create(PlayerManager.getInstance().getCurrentPosition()));
        onMusicStateChanged(MusicStateEvent.create(PlayerManager.getInstance().isPlaying()));
        onConfigurationChanged(getResources().getConfiguration());
        onVolumeChanged(VolumeChangeEvent.create(AudioManager.getInstance().getVolume()));
        onSpeedChanged(SpeedChangeEvent.create(PlayerManager.getInstance().getSpeed()));
        EventBus.getInstance().register(this);
        hideControls(false);
        if (PlayerManager.getInstance().isABLoop()) { // 如果当前为ab循环状态，则刷新ab循环控件
            seekBar.setIsRangeState(true);
            // Each stored loop point is set again on the player with its own value.
            PlayerManager.getInstance().setPointA(PlayerManager.getInstance().getPointA());
            PlayerManager.getInstance().setPointB(PlayerManager.getInstance().getPointB());
            abView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on any button while controls are hidden and unlocked only reveals them; the
        // button's own action does not run until the next tap.
        if (!controlsVisible && !hasController()) {
            toggleControls();
            return;
        }
        switch (view.getId()) {
            case R.id.video_overlay_play:
                if (PlayerManager.getInstance().isPlaying()) {
                    PlayerManager.getInstance().pause();
                    removeCallbacks(hideControlsTask);
                    // Pausing cancels auto-hide so the controls stay up while paused; playing
                    // starts a new 3000 ms hide timer.
                    activity.onPlayerIdle();
                } else {
                    PlayerManager.getInstance().play();
                    postDelayed(hideControlsTask, 3000);
                }
                break;
            case R.id.video_overlay_previous:
                // With no network, previous and next do nothing at all; with one item in the queue
                // they only show a toast.
                if (CommonUtils.isNetworkAvailable(activity)) {
                    if (PlayerManager.getInstance().getQueueSize() > 1) {
                        PlayerManager.getInstance().previous();
                    } else {
                        ToastUtil.show(activity, R.string.video_player_previous_no_more_tips);
                    }
                }
                break;
            case R.id.video_overlay_next:
                if (CommonUtils.isNetworkAvailable(activity)) {
                    if (PlayerManager.getInstance().getQueueSize() > 1) {
                        PlayerManager.getInstance().next();
                    } else {
                        ToastUtil.show(activity, R.string.video_player_next_no_more_tips);
                    }
                }
                break;
            case R.id.video_overlay_volume:
                // Mute follows the toggled selected state; onVolumeChanged later sets selected
                // whenever the volume is 0.
                view.setSelected(!view.isSelected());
                AudioManager.getInstance().setMute(view.isSelected());
                break;
            // The visible locked button unlocks, and the unlocked button locks.
            case R.id.video_overlay_locked:
                setLockMode(false);
                break;
            case R.id.video_overlay_unlocked:
                setLockMode(true);
                break;
            case R.id.video_overlay_queue:
                controller.showQueue();
                break;
            case R.id.video_overlay_back:
                activity.finish();
                break;
            case R.id.video_overlay_rotate:
                // Stored orientation values cycle 0 → 2 → 1 → 0: full sensor to sensor landscape,
                // then sensor portrait, then back to full sensor, each with a matching icon and
                // toast. A value outside 0..2 changes nothing.
                switch (AppSettings.getInstance().getScreenOrientation()) {
                    case 0:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        AppSettings.getInstance().setScreenOrientation(2);
                        rotateButton.setImageResource(R.drawable.video_ic_player_screen_landscape);
                        ToastUtil.show(activity, R.string.video_settings_screen_orientation_case3);
                        break;
                    case 1:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                        AppSettings.getInstance().setScreenOrientation(0);
                        rotateButton.setImageResource(R.drawable.video_ic_player_screen_rotate);
                        ToastUtil.show(activity, R.string.video_settings_screen_orientation_case1);
                        break;
                    case 2:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        AppSettings.getInstance().setScreenOrientation(1);
                        rotateButton.setImageResource(R.drawable.video_ic_player_screen_portrait);
                        ToastUtil.show(activity, R.string.video_settings_screen_orientation_case2);
                        break;
                }
                break;
            case R.id.video_overlay_scale: // 切換顯示比例
                int displayMode = activity.getDisplayMode() + 1;
                // Next display mode wraps past the last ratio entry. Example: mode 7 gives 8,
                // which is not below the length of 8, so it becomes 0.
                displayMode = displayMode < ratioIcons.length ? displayMode : 0;
                AppSettings.getInstance().setDisplayMode(displayMode);
                activity.applyDisplayMode(displayMode, true, true);
                break;
            case R.id.video_overlay_float:
                if (PlayerManager.getInstance().isFloatUnsupported()) {
                    ToastUtil.show(activity, R.string.video_unsupport_media_file);
                } else {
                    // 判断是否有悬浮窗权限
                    if (!WindowUtils.hasOverlayPermission(activity)) {
                        WindowUtils.requestOverlayPermission(activity, true);
                    } else {
                        PlayerManager.getInstance().startFloatPlay(true);
                    }
                }
                break;
            case R.id.video_overlay_capture:
                controller.capture(mediaItem);
                break;
            case R.id.video_overlay_speed:
                controller.showSpeedDialog();
                break;
            case R.id.video_overlay_setting:
                // Controls are hidden with animation before the settings fragment is shown, and
                // the window is set full screen again afterwards.
                hideControls(true);
                activity.showFragment(new SettingsFragment(), true);
                ScreenUtils.setFullScreen(activity, true);
                break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int visibility = configuration == null || configuration.orientation != Configuration.ORIENTATION_PORTRAIT ? VISIBLE : GONE;
        rewindButton.setVisibility(visibility);
        fastForwardButton.setVisibility(visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with the register call in onAttachedToWindow so a detached overlay no longer gets
        // bus events.
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onMediaItemChange(MediaItemChangedEvent event) {
        controller.onMediaItemChanged();
    }

    @Subscribe
    public void onMediaPrepared(MediaPreparedEvent event) {
        // While the item is still preparing, seek bar max and total time are left unchanged; only
        // the title is updated then.
        mediaItem = event.getMediaItem();
        if (!event.isPreparing()) {
            seekBar.setMax(mediaItem.getDuration());
            maxTimeView.setText(DateUtil.formatTime(event.getMediaItem().getDuration()));
        }
        titleView.setText(MediaItemUtil.getDisplayName(mediaItem));
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        // Progress from the player is ignored while the seek bar is pressed, so playback updates
        // do not move the thumb away from the user's finger.
        if (!seekBar.isPressed()) {
            seekBar.setProgress(event.getPosition());
        }
    }

    @Subscribe
    public void onMusicStateChanged(MusicStateEvent event) {
        playButton.setSelected(event.isPlaying());
    }

    @Subscribe
    public void onSpeedChanged(SpeedChangeEvent event) {
        // Shows the speed value followed by "X", for example 2 becomes "2X".
        speedView.setText(event.getSpeed() + "X");
    }

    @Subscribe
    public void onVolumeChanged(VolumeChangeEvent event) {
        volumeButton.setSelected(event.getVolume() == 0);
    }

    public void applyTheme(SkinAttributes skinAttributes) {
        // The custom handler claims only the view tagged "playSeekBar": its track becomes partly
        // transparent white, with theme-colored progress and thumb and a 4 dp thumb width. Any
        // other tag returns false, so this handler does not claim it.
        ThemeManager.getInstance().applySkin(this, skinAttributes, new SkinAwareItem() {
            @Override
            public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
                if ("playSeekBar".equals(tag)) {
                    int colorPrimary = skinAttributes.getThemeColor();
                    int thumbWidth = DensityUtils.dp2px(view.getContext(), 4.0f);
                    ((VideoSeekBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(0x4dffffff, colorPrimary,
                            thumbWidth));
                    ((VideoSeekBar) view).setThumbOverlayColor(ColorStateList.valueOf(colorPrimary));
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows only the seek row: the bottom bar is made visible, and the speed label, bottom
     * controller and display view are hidden. The enter animation runs only on the first entry and
     * only when requested, and in lock mode the seek bar is disabled.
     */
    public void enterSeekMode(boolean enableSeekControls) {
        if (bottomView.getVisibility() == GONE) {
            bottomView.setVisibility(VISIBLE);
        }
        if (!seeking && enableSeekControls) {
            controlsHelper.animateEnterSeek();
        }
        seekBar.setEnabled(!hasController());
        updateSeekBarLayout();
        seeking = true;
        speedView.setVisibility(GONE);
        bottomController.setVisibility(GONE);
        if (displayView != null) {
            displayView.setVisibility(GONE);
        }
    }

    public void removeHideCallback() {
        if (hideControlsTask != null) {
            removeCallbacks(hideControlsTask);
        }
    }

    /**
     * mode indexes both ratio arrays, so it must be in 0..7. The tip text is shown through the
     * controller only when showTips is set.
     */
    public void setRatioMode(int mode, boolean showTips) {
        if (scaleButton != null) {
            scaleButton.setImageResource(ratioIcons[mode]);
            if (showTips) {
                controller.showTips(activity.getString(ratioNames[mode]));
            }
        }
    }

    public void setController(VideoController controller) {
        this.controller = controller;
    }

    public void setDisplayView(VideoDisplayView displayView) {
        this.displayView = displayView;
    }

    /**
     * Locking applies at once and hides the A-B view. Unlocking waits 100 ms, then unlocks the
     * controller, restores the A-B view only if it was last requested visible, and leaves full
     * screen.
     */
    public void setLockMode(boolean lock) {
        if (lock) {
            controller.setLocked(true, true);
            abView.setVisibility(GONE);
            ScreenUtils.setFullScreen(activity, true);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    controller.setLocked(false, true);
                    if (abViewVisible) {
                        abView.setVisibility(VISIBLE);
                    }
                    ScreenUtils.setFullScreen(activity, false);
                }
            }, 100);
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void setLocked(boolean locked) {
        lockedButton.setVisibility(locked ? VISIBLE : GONE);
        controlsHelper.resetViews();
        topView.setVisibility(locked ? GONE : VISIBLE);
        rightView.setVisibility(locked ? GONE : VISIBLE);
        leftView.setVisibility(locked ? GONE : VISIBLE);
        findViewById(R.id.fl_bottom).setBackground(hasController() ? new ColorDrawable(Color.TRANSPARENT) : DialogDrawables.getDrawable(getContext(), R.drawable.shape_float_gradient1));
        if (hasController()) {
            enterSeekMode(false);
        } else {
            unlockControls(false);
            ScreenUtils.setFullScreen(activity, false);
        }
        // Only under orientation setting 0 (full sensor) does lock pin the current orientation;
        // unlock returns it to sensor.
        if (AppSettings.getInstance().getScreenOrientation() == 0) {
            if (locked) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    public void showControls(boolean animate) {
        // The bars are made visible only on a hidden-to-shown change, but the flag, animation
        // cancel and hide timer are reset on every call, so repeated calls extend the 3000 ms
        // window while playing.
        if (!this.controlsVisible) {
            setVisibility(VISIBLE);
            this.topView.setVisibility(VISIBLE);
            this.bottomView.setVisibility(VISIBLE);
            this.bottomController.setVisibility(VISIBLE);
            this.leftView.setVisibility(VISIBLE);
            this.rightView.setVisibility(VISIBLE);
            this.speedView.setVisibility(FeatureUtils.isSpeedSupported() ? VISIBLE : GONE);
            this.abView.setTipsBarVisibility(true);
            if (animate) {
                this.controlsHelper.animateShow();
            }
        }
        this.controlsVisible = true;
        this.controlsHelper.cancelAnimation();
        removeCallbacks(this.hideControlsTask);
        if (PlayerManager.getInstance().isPlaying()) {
            postDelayed(this.hideControlsTask, 3000);
        }
        if (this.displayView != null) {
            displayView.setVisibility(GONE);
        }
    }

    public void updateRemainingTime() {
        timingParent.setVisibility(VISIBLE);
        // Remaining time is the current item's duration minus the current position. Example: 90000
        // ms duration at 30000 ms shows 60000 ms formatted.
        timingText.setText(DateUtil.formatTime(PlayerManager.getInstance().getCurrentItem().getDuration() - PlayerManager.getInstance().getCurrentPosition()));
    }

    public void updateTiming(int mode, long time) {
        // The timer row is shown only for mode 1; the text is updated for every mode.
        timingParent.setVisibility(mode == 1 ? VISIBLE : GONE);
        timingText.setText(DateUtil.formatTime(time));
    }

    public void setABViewVisible(boolean visible) {
        abViewVisible = visible;
        abView.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            abView.refresh();
        }
    }

    public void onSeekGesture(MotionEvent event, float ratio) {
        // Each gesture event restarts gesture seeking with the current item's duration; seek mode
        // is entered with animation only when controls are hidden, and the event then goes to the
        // seek bar.
        seekBar.startGestureSeek(true, PlayerManager.getInstance().getCurrentItem().getDuration());
        if (!isControlsVisible()) {
            enterSeekMode(true);
        }
        seekBar.onGestureSeek(event, ratio);
    }

    /**
     * Posted with postDelayed from touch-up, play and show paths, and removed on touch-down, pause
     * and hide, so at most one hide is pending after each reset.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            ScreenUtils.setFullScreen(activity, true);
            hideControls(true);
        }
    };

    /**
     * In lock mode a tap toggles only the locked button and bottom bar, and the display view takes
     * the opposite visibility; the full control set is never shown. When unlocked it toggles the
     * full controls and full screen.
     */
    void toggleControls() {
        if (hasController()) {
            if (lockedButton.getVisibility() == VISIBLE) {
                lockedButton.setVisibility(GONE);
                bottomView.setVisibility(GONE);
                displayView.setVisibility(VISIBLE);
                removeCallbacks(hideControlsTask);
            } else {
                lockedButton.setVisibility(VISIBLE);
                bottomView.setVisibility(VISIBLE);
                displayView.setVisibility(GONE);
                if (PlayerManager.getInstance().isPlaying()) {
                    postDelayed(hideControlsTask, 3000);
                }
            }
        }
        if (!controlsVisible) {
            if (!hasController()) {
                ScreenUtils.setFullScreen(activity, false);
                showControls(true);
            }
        } else if (!hasController()) {
            ScreenUtils.setFullScreen(activity, true);
            hideControls(true);
        }
    }

    public void updateSeekBarLayout() {
        // The seek bar's parent is a ConstraintLayout, so its layout params cast to that type.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) seekBar.getLayoutParams();
        int defaultPadding = DensityUtils.dp2px(activity, 10);
        if (hasController()) {
            // In lock mode the bar is 48 dp tall when expanded or showing an A-B range and 12 dp
            // otherwise. Unlocked it is always 48 dp; padding is 10 dp in both cases.
            params.height = seekBar.isExpanded() || seekBar.isRangeMode() ? DensityUtils.dp2px(activity, 48) : DensityUtils.dp2px(activity, 12);
            seekBar.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
            seekBar.setDrawThumb(true);
        } else {
            seekBar.setDrawThumb(true);
            params.height = DensityUtils.dp2px(activity, 48);
            int padding = DensityUtils.dp2px(activity, 10);
            seekBar.setPadding(padding, padding, padding, padding);
        }
        seekBar.setLayoutParams(params);
    }
}
