package com.prisario.video.mode.video.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.SurfaceOverlayView;
import com.prisario.video.activity.VideoPlayActivity;

import java.io.File;
import java.io.FileOutputStream;

import app.sleep.AudioManager;
import controller.ControllerFragment;
import controllerui.VolumeFragment;
import app.sleep.PlayerManager;
import free.mediaplayer.mp3.audio.music.R;
import settings.AppSettings;
import util.ToastUtil;

/**
 * Drives the player screen: the overlay's controls, the gestures on the picture (tap, double tap,
 * seek, brightness, volume, pinch zoom), lock, speed, capture, the seek preview and the sleep timer
 * row.
 */
public class VideoController implements SurfaceOverlayView.Callback {
    private static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    private final VideoPlayActivity activity;
    private final VideoOverlayView overlayView;
    private final VideoDisplayView displayView;
    private final SurfaceOverlayView surfaceView;
    private boolean locked;
    private boolean tracking;
    private ImageView thumbView;
    private float volumeDrag;

    public VideoController(VideoPlayActivity activity, VideoOverlayView overlayView, VideoDisplayView displayView,
                           SurfaceOverlayView surfaceView) {
        this.activity = activity;
        this.overlayView = overlayView;
        this.displayView = displayView;
        this.surfaceView = surfaceView;
    }

    /** Joins the overlay, the progress line and the gesture layer to this controller. */
    public void init() {
        overlayView.setController(this);
        overlayView.setDisplayView(displayView);
        surfaceView.setCallback(this);
    }

    /** The player whose state the controls show. */
    public PlayerManager getControlState() {
        return PlayerManager.getInstance();
    }

    /** Whether leaving the screen moves the video to the floating window (background mode 1). */
    public boolean isFloatingEnabled() {
        return AppSettings.getInstance().getBackgroundPlayMode() == 1;
    }

    /** Sets the window's brightness (0..1; below 0 follows the system). */
    public void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }

    /** Shows the sleep timer's state: the time left while it counts, what is left of the video while it waits for the end. */
    public void updateSleepTimer() {
        if (activity.getPlayState() == 1) {
            overlayView.updateRemainingTime();
        } else {
            overlayView.updateTiming(activity.getPlayState() == 0 ? 1 : 0, activity.getPlayPosition());
        }
    }

    public void onSleepTimerFinished() {
        showTips(activity.getString(R.string.video_player_more_sleeping));
    }

    public void setGestureEnabled(boolean enabled) {
        surfaceView.setGestureEnabled(enabled);
    }

    /** The back key closes an open panel first; a locked screen keeps it and only says so. */
    public boolean onBackPressed() {
        ControllerFragment panel = activity.getControllerFragment();
        if (panel != null && panel.isVisible()) {
            panel.close();
            return true;
        }
        if (locked) {
            showTips(activity.getString(R.string.video_screen_locked));
            return true;
        }
        return false;
    }

    public void onConfigurationChanged(Configuration configuration) {
        overlayView.updateSeekBarLayout();
    }

    public void release() {
        surfaceView.setCallback(null);
        overlayView.removeHideCallback();
    }

    /** The volume keys: one step, with the volume panel shown (later keys go to the panel). */
    public void adjustVolume(boolean up) {
        stepVolume(up);
        activity.showFragment(new VolumeFragment(), true);
    }

    private void stepVolume(boolean up) {
        AudioManager audio = AudioManager.getInstance();
        int volume = Math.max(0, Math.min(audio.getMaxVolume(), audio.getVolume() + (up ? 1 : -1)));
        audio.setVolume(volume);
        showTips(activity.getString(R.string.video_volume_tips, volume * 100 / Math.max(1, audio.getMaxVolume())));
    }

    /**
     * A new video is ready: gestures work and playback goes on where it stopped last time, as the
     * resume setting says (0 after asking, 1 always, 2 never).
     */
    public void onFirstPrepared() {
        setGestureEnabled(true);
        MediaItem item = PlayerManager.getInstance().getCurrentItem();
        final int position = AppSettings.getInstance().getPlayPosition(item.getPath());
        int mode = AppSettings.getInstance().getResumePlayMode();
        if (mode != 2 && position > 0 && position < item.getDuration() - 1000 && PlayerManager.getInstance().getCurrentPosition() < position) {
            if (mode == 1) {
                resumeAt(position);
                return;
            }
            new AlertDialog.Builder(activity).setMessage(R.string.dialog_resume_play_message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.dialog_resume_play_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resumeAt(position);
                        }
                    }).show();
        }
    }

    private void resumeAt(int position) {
        PlayerManager.getInstance().seekTo(position, PlayerManager.getInstance().isPlaying());
        showTips(activity.getString(R.string.video_resume_tips));
    }

    /** Full screen while the controls are hidden. */
    public boolean isFullScreen() {
        return !overlayView.isControlsVisible();
    }

    public void setDisplayMode(int displayMode, boolean fromUser) {
        overlayView.setRatioMode(displayMode, fromUser);
    }

    public void resetOverlay() {
        overlayView.hideControls(false);
    }

    /** Keeps the controls up while a seek runs. */
    public void refreshOverlay() {
        overlayView.showControls(false);
    }

    /** The seek bar is dragged (true) or let go (false); the preview shows only meanwhile. */
    public void setTracking(boolean tracking) {
        this.tracking = tracking;
        PlayerManager.getInstance().setSeeking(tracking);
        if (!tracking) {
            overlayView.getThumbViewParent().setVisibility(View.GONE);
        }
    }

    /** Centres the preview over the seek bar's thumb, inside the screen. */
    public void updateThumbPosition(float thumbCenter) {
        FrameLayout parent = overlayView.getThumbViewParent();
        float x = thumbCenter - parent.getWidth() / 2f;
        parent.setTranslationX(Math.max(0, Math.min(x, overlayView.getWidth() - parent.getWidth())));
    }

    /** The frame of item at position (ms) above the seek bar while it is dragged. */
    public void showSeekPreview(MediaItem item, int position) {
        if (!tracking || item == null) {
            return;
        }
        FrameLayout parent = overlayView.getThumbViewParent();
        if (thumbView == null) {
            thumbView = new ImageView(activity);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            parent.addView(thumbView, new FrameLayout.LayoutParams(-1, -1));
        }
        parent.setVisibility(View.VISIBLE);
        Glide.with(thumbView).load(item.getPath()).set(VideoDecoder.TARGET_FRAME, position * 1000L).into(thumbView);
    }

    public void onMediaItemChanged() {
        setTracking(false);
    }

    /** Saves the frame on screen as a JPEG under Pictures/VideoCapture. */
    public void capture(MediaItem item) {
        Bitmap bitmap = activity.getTextureView().getBitmap();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VideoCapture");
        File file = new File(dir, item.getTitle() + "_" + PlayerManager.getInstance().getCurrentPosition() + ".jpg");
        boolean saved = false;
        if (bitmap != null && (dir.isDirectory() || dir.mkdirs())) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (Exception e) {
                saved = false;
            }
        }
        ToastUtil.show(activity, saved ? activity.getString(R.string.video_capture_saved, file.getPath())
                : activity.getString(R.string.video_capture_failed));
    }

    /** Lets the user pick the playback speed. */
    public void showSpeedDialog() {
        String[] names = new String[SPEEDS.length];
        int checked = 2;
        for (int i = 0; i < SPEEDS.length; i++) {
            names[i] = SPEEDS[i] + "X";
            if (SPEEDS[i] == PlayerManager.getInstance().getSpeed()) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity).setTitle(R.string.video_speed)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PlayerManager.getInstance().setSpeed(SPEEDS[which]);
                        dialog.dismiss();
                    }
                }).show();
    }

    public void showTips(String tips) {
        surfaceView.showTips(tips);
    }

    /** Locks or unlocks the controls (only a tap to unlock works while locked). */
    public void setLocked(boolean locked, boolean showTips) {
        this.locked = locked;
        activity.setControllerLocked(locked);
        overlayView.setLocked(locked);
        if (showTips) {
            showTips(activity.getString(locked ? R.string.video_screen_locked : R.string.video_screen_unlocked));
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void showQueue() {
        overlayView.hideControls(true);
        activity.showPlaylist();
    }

    @Override
    public void onSingleTap() {
        overlayView.toggleControls();
    }

    @Override
    public void onDoubleTap() {
        if (locked || !AppSettings.getInstance().isDoubleTapEnabled()) {
            return;
        }
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        } else {
            PlayerManager.getInstance().play();
        }
    }

    @Override
    public void onSeekGesture(MotionEvent event, float ratio) {
        if (!locked) {
            overlayView.onSeekGesture(event, ratio);
        }
    }

    @Override
    public void onVerticalGesture(boolean left, float delta) {
        if (locked) {
            return;
        }
        if (left) {
            float brightness = activity.getWindow().getAttributes().screenBrightness;
            brightness = Math.max(0.01f, Math.min(1f, (brightness < 0 ? 0.5f : brightness) + delta));
            setBrightness(activity, brightness);
            AppSettings.getInstance().setSavedBrightness(brightness);
            showTips(activity.getString(R.string.video_brightness_tips, Math.round(brightness * 100)));
        } else {
            // A drag over the whole height moves the volume over its whole range, step by step.
            volumeDrag += delta * AudioManager.getInstance().getMaxVolume();
            for (; Math.abs(volumeDrag) >= 1; volumeDrag -= Math.signum(volumeDrag)) {
                stepVolume(volumeDrag > 0);
            }
        }
    }

    /** Pinch zoom: the picture follows the fingers, and the scale is kept once they lift. */
    @Override
    public void onZoom(float scale, boolean end) {
        if (locked) {
            return;
        }
        float zoom = Math.max(0.5f, Math.min(3f, activity.getZoom() * scale));
        activity.setZoomRatio(zoom);
        if (end) {
            activity.keepZoom(zoom);
        }
    }
}
