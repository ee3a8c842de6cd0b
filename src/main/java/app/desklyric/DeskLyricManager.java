package app.desklyric;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.lb.library.AndroidUtil;
import com.lb.library.AppManager;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.base.MusicStateListener;
import app.dialog.builder.MusicPreferences;
import app.event.MusicChangedEvent;
import app.lyric.LyricConfig;
import app.lyric.LyricConfigManager;
import free.mediaplayer.mp3.audio.music.R;
import lyric.LyricLoader;
import lyricrender.TextLyricRenderer;
import permission.FloatWindowPermission;
import util.DensityUtils;
import util.ViewUtil;

/**
 * The desktop lyric: a window over other apps (TYPE_APPLICATION_OVERLAY, behind the overlay
 * permission) at the top of the screen that follows the current song's lyric. It is on while the
 * "show desktop lyrics" setting is. The status-bar lyric (getStatusBarLyric) is the same window
 * showing the current line alone (or the song title) as LyricConfig sets it, while that is enabled.
 */
public class DeskLyricManager implements MusicStateListener {

    /** Told when the window is added or removed (floating) and when the setting changes. */
    public interface OnStateChangedListener {
        void onFloatingStateChanged(boolean isShow);

        void onFloatWindowStateChanged(boolean isShow);
    }

    private static DeskLyricManager instance;
    private static DeskLyricManager statusBarLyric;
    private final List<OnStateChangedListener> listeners = new ArrayList<>();
    private final boolean statusBar;
    private LyricView lyricView;
    private WindowManager.LayoutParams params;

    private DeskLyricManager(boolean statusBar) {
        this.statusBar = statusBar;
    }

    public static synchronized DeskLyricManager getInstance() {
        if (instance == null) {
            instance = new DeskLyricManager(false);
        }
        return instance;
    }

    /** The status-bar lyric; LyricConfigManager shows it and applies its settings. */
    public static synchronized DeskLyricManager getStatusBarLyric() {
        if (statusBarLyric == null) {
            statusBarLyric = new DeskLyricManager(true);
        }
        return statusBarLyric;
    }

    public void addListener(OnStateChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnStateChangedListener listener) {
        listeners.remove(listener);
    }

    /** Turns the desktop lyric on or off: saved in the settings, then the window follows. */
    public void setVisible(boolean visible) {
        MusicPreferences.getInstance().setShowDesktopLyrics(visible);
        setShown(visible);
        for (OnStateChangedListener listener : new ArrayList<>(listeners)) {
            listener.onFloatWindowStateChanged(visible);
        }
    }

    /** Name the settings screen uses for setVisible. */
    public void setEnabled(boolean enabled) {
        setVisible(enabled);
    }

    /** Adds or removes the window, leaving the settings as they are. */
    public void setShown(boolean shown) {
        if (shown) {
            showWindow();
        } else {
            hideWindow();
        }
    }

    public boolean isShowing() {
        return lyricView != null;
    }

    /** Adds the window when the permission allows it; false when it is not shown. */
    private boolean showWindow() {
        Context context = AppManager.getInstance().getContext();
        if (lyricView != null || !FloatWindowPermission.hasPermission(context)) {
            return lyricView != null;
        }
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 72.0f),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        lyricView = statusBar ? (LyricView) LayoutInflater.from(context).inflate(R.layout.layout_status_bar_lyric, null)
                : new LyricView(context, null);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(lyricView, params);
        refresh();
        AudioController.getInstance().addListener(this);
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        notifyFloating(true);
        return true;
    }

    /**
     * Applies the text size and colour: the lyric settings', or LyricConfig's for the status-bar
     * lyric (its size fraction spans the lyric sizes 14..22 sp; its width a fraction of the screen's,
     * its offsets of the room left beside and below the window). The status-bar lyric shows only a
     * lyric with times or the title, and while paused only when its settings say so; when clickable
     * a tap opens the player, else touches pass through.
     */
    public void refresh() {
        if (lyricView == null) {
            return;
        }
        if (!statusBar) {
            lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
            return;
        }
        LyricConfig config = LyricConfigManager.getInstance().getConfig();
        lyricView.setTextSize(14 + Math.round(config.getFontSize() * 8));
        lyricView.setCurrentTextColor(config.getColor());
        lyricView.setTextAlign(config.getGravity() == Gravity.CENTER ? 1 : 0);
        boolean content = config.getContentType() == 1 ? lyricView.getRenderer() != null
                : lyricView.hasLyric() && lyricView.getRenderer().getLyricData().isTimed();
        ViewUtil.setVisible(lyricView, content && (AudioController.getInstance().isPlaying() || config.isShowWhenPaused()));
        DisplayMetrics screen = lyricView.getResources().getDisplayMetrics();
        params.width = Math.round(screen.widthPixels * config.getWidth());
        params.x = Math.round((screen.widthPixels - params.width) * config.getOffsetX());
        params.y = Math.round((screen.heightPixels - params.height) * config.getOffsetY());
        params.alpha = config.getAlpha();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | (config.isClickable() ? 0 : WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        lyricView.setOnClickListener(config.isClickable() ? v -> AndroidUtil.start(v.getContext(), MusicPlayActivity.class) : null);
        ((WindowManager) lyricView.getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(lyricView, params);
    }

    private void hideWindow() {
        if (lyricView != null) {
            AudioController.getInstance().removeListener(this);
            Context context = AppManager.getInstance().getContext();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(lyricView);
            lyricView = null;
            notifyFloating(false);
        }
    }

    private void notifyFloating(boolean shown) {
        for (OnStateChangedListener listener : new ArrayList<>(listeners)) {
            listener.onFloatingStateChanged(shown);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        if (lyricView != null && music != null) {
            lyricView.setTimeOffset(music.getCoverIndex());
            if (statusBar && LyricConfigManager.getInstance().getConfig().getContentType() == 1) {
                lyricView.setRenderer(new TextLyricRenderer(music.getTitle()));
                refresh();
            } else {
                LyricLoader.loadLyric(lyricView, music, state -> refresh());
            }
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        refresh();
    }

    /** The player stopped with nothing current: no lyric is left to show. */
    @Override
    public void onPlaybackReset() {
        if (lyricView != null) {
            lyricView.setRenderer(null);
            refresh();
        }
    }

    /** An adjusted lyric offset (LyricAdjustDialog) of the shown song. */
    @Override
    public void onEvent(Object event) {
        if (event instanceof MusicChangedEvent && lyricView != null) {
            lyricView.setTimeOffset(((MusicChangedEvent) event).getMusic().getCoverIndex());
        }
    }

    @Override
    public void onProgress(int position) {
        if (lyricView != null) {
            lyricView.setCurrentTime(position);
        }
    }
}
