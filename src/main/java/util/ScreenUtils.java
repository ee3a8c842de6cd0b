package util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.view.Window;
import android.view.WindowManager;

import com.prisario.mediaplayer.entity.MediaItem;

import app.sleep.PlayerManager;
import free.mediaplayer.mp3.audio.music.R;
import settings.AppSettings;

/**
 * Full-screen switching for the player screens: hides or shows the status and navigation bars,
 * with the content always laid out behind them so it does not jump when they come and go.
 */
public class ScreenUtils {

    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    private static final int HIDE_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private ScreenUtils() {
    }

    /**
     * fullScreen: status and navigation bars hidden (a swipe shows them for a moment); else both
     * shown over the content.
     */
    @SuppressWarnings("deprecation")
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() | LAYOUT_FLAGS;
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            flags |= HIDE_FLAGS;
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            flags &= ~HIDE_FLAGS;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Hides the navigation bar only (a swipe shows it for a moment). */
    @SuppressWarnings("deprecation")
    public static void hideNavigationBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Colours the status bar (0: transparent). */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** Shows the orientation setting on the player's rotate button: 0 follow the sensor, 1 portrait, 2 landscape. */
    public static void initRotateButton(ImageView button) {
        int orientation = AppSettings.getInstance().getScreenOrientation();
        button.setImageResource(orientation == 1 ? R.drawable.video_ic_player_screen_portrait
                : orientation == 2 ? R.drawable.video_ic_player_screen_landscape : R.drawable.video_ic_player_screen_rotate);
    }

    /** Turns the player to the orientation setting; 3 (by the video) turns it as item is wide or tall. */
    public static void applyOrientation(Activity activity, MediaItem item) {
        int orientation = AppSettings.getInstance().getScreenOrientation();
        if (orientation == 3) {
            orientation = item.getWidth() > item.getHeight() ? 2 : 1;
        }
        activity.setRequestedOrientation(orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : orientation == 2 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /** Width over height of the display modes 3 (18:9), 4 (16:9) and 5 (4:3). */
    private static final float[] RATIOS = {18f / 9, 16f / 9, 4f / 3};

    /**
     * Sizes the video's view in its parent by the display mode: 0 best fit, 1 fill (stretched),
     * 2 original size, 3 18:9, 4 16:9, 5 4:3, 6 fit the width, 7 fit the height. The cover view
     * (the night dimming) takes the same size. scale zooms the picture; mirror flips it.
     */
    public static void applyDisplayMode(Activity activity, View video, View cover, int mode, float scale, boolean mirror) {
        View parent = (View) video.getParent();
        if (parent == null) {
            return;
        }
        int width = parent.getWidth() > 0 ? parent.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = parent.getHeight() > 0 ? parent.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        MediaItem item = PlayerManager.getInstance().getCurrentItem();
        int videoWidth = item == null || item.getWidth() <= 0 ? width : item.getWidth();
        int videoHeight = item == null || item.getHeight() <= 0 ? height : item.getHeight();
        float ratio = mode >= 3 && mode <= 5 ? RATIOS[mode - 3] : videoWidth / (float) videoHeight;
        int w = width, h = height;
        if (mode == 2) {
            w = videoWidth;
            h = videoHeight;
        } else if (mode == 6 || (mode != 1 && mode != 7 && ratio > width / (float) height)) {
            h = Math.round(width / ratio);
        } else if (mode != 1) {
            w = Math.round(height * ratio);
        }
        for (View view : new View[]{video, cover}) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = w;
            params.height = h;
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
            }
            view.setLayoutParams(params);
        }
        video.setScaleX(mirror ? -scale : scale);
        video.setScaleY(scale);
    }

    /** Sizes the video's view to show a videoWidth x videoHeight picture whole in its parent. */
    public static void setVideoSize(Activity activity, View video, int videoWidth, int videoHeight) {
        View parent = (View) video.getParent();
        float ratio = videoWidth / (float) Math.max(1, videoHeight);
        ViewGroup.LayoutParams params = video.getLayoutParams();
        params.width = Math.min(parent.getWidth(), Math.round(parent.getHeight() * ratio));
        params.height = Math.round(params.width / ratio);
        video.setLayoutParams(params);
    }

    /** Takes zoom, flip and moves off the video's view. */
    public static void resetTransform(Activity activity, View video) {
        video.setScaleX(1f);
        video.setScaleY(1f);
        video.setTranslationX(0f);
        video.setTranslationY(0f);
    }
}
