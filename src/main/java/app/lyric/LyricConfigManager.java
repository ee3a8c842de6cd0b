/*
 * Values flow one way: a setter writes the shared LyricConfig field, then the stored preference,
 * then tells the status-bar lyric, so anything that reads getConfig during that call already sees
 * the new value. The constructor is the one place where keys and defaults are paired, and reset
 * reuses it to read defaults. getInstance builds the manager lazily.
 */
package app.lyric;

import android.view.Gravity;

import app.audio.AudioController;
import app.desklyric.DeskLyricManager;
import app.dialog.builder.MusicPreferences;

/**
 * Keeps the status-bar lyric's LyricConfig: loaded once from MusicPreferences, and every setter
 * updates the live config and stores the value at once. The status-bar lyric's window
 * (DeskLyricManager.getStatusBarLyric) follows each of them at once.
 */
public class LyricConfigManager {
    /**
     * Every stored key starts with this prefix: offsetX is kept as "sbar_lyric_x", and reset
     * removes keys built the same way.
     */
    private static final String PREFIX = "sbar_lyric_";
    private static LyricConfigManager instance;
    /**
     * The one LyricConfig that getConfig hands out; its fields are written in place and the object
     * is never replaced, so a reference held by a screen stays current.
     */
    private final LyricConfig config = new LyricConfig();

    private LyricConfigManager() {
        MusicPreferences p = MusicPreferences.getInstance();
        config.enabled = p.getBoolean(PREFIX + "enabled", false);
        config.clickable = p.getBoolean(PREFIX + "clickable", false);
        config.showWhenPaused = p.getBoolean(PREFIX + "show_paused", true);
        // When nothing is stored, the lyric sits vertically centred at the start edge.
        config.gravity = p.getInt(PREFIX + "gravity", Gravity.CENTER_VERTICAL | Gravity.START);
        config.contentType = p.getInt(PREFIX + "content", 0);
        config.color = p.getInt(PREFIX + "color", 0xFF00C535);
        config.offsetX = p.getFloat(PREFIX + "x", 0f);
        config.offsetY = p.getFloat(PREFIX + "y", 0f);
        // Width and font size default to the middle of their range (0.5), and alpha defaults to
        // fully opaque (1).
        config.width = p.getFloat(PREFIX + "width", 0.5f);
        config.fontSize = p.getFloat(PREFIX + "font_size", 0.5f);
        config.alpha = p.getFloat(PREFIX + "alpha", 1f);
    }

    /**
     * Synchronized so that two first calls on different threads cannot each build their own
     * manager with its own config.
     */
    public static synchronized LyricConfigManager getInstance() {
        if (instance == null) {
            instance = new LyricConfigManager();
        }
        return instance;
    }

    public LyricConfig getConfig() {
        return config;
    }

    public void setEnabled(boolean enabled) {
        config.enabled = enabled;
        MusicPreferences.getInstance().putBoolean(PREFIX + "enabled", enabled);
        // The enabled switch shows or hides the window; the other setters ask it to refresh
        // instead.
        DeskLyricManager.getStatusBarLyric().setShown(enabled);
    }

    public void setClickable(boolean clickable) {
        config.clickable = clickable;
        MusicPreferences.getInstance().putBoolean(PREFIX + "clickable", clickable);
        DeskLyricManager.getStatusBarLyric().refresh();
    }

    public void setShowWhenPaused(boolean show) {
        config.showWhenPaused = show;
        MusicPreferences.getInstance().putBoolean(PREFIX + "show_paused", show);
        DeskLyricManager.getStatusBarLyric().refresh();
    }

    public void setGravity(int gravity) {
        config.gravity = gravity;
        MusicPreferences.getInstance().putInt(PREFIX + "gravity", gravity);
        DeskLyricManager.getStatusBarLyric().refresh();
    }

    public void setContentType(int type) {
        config.contentType = type;
        MusicPreferences.getInstance().putInt(PREFIX + "content", type);
        // The window is handed the current song again rather than refreshed, since the text it
        // shows changes between the lyric line and the song title.
        DeskLyricManager.getStatusBarLyric().onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    public void setColor(int color) {
        config.color = color;
        MusicPreferences.getInstance().putInt(PREFIX + "color", color);
        DeskLyricManager.getStatusBarLyric().refresh();
    }

    public void setOffsetX(float x) {
        config.offsetX = x;
        MusicPreferences.getInstance().putFloat(PREFIX + "x", x);
        DeskLyricManager.getStatusBarLyric().refresh();
    }

    public void setOffsetY(float y) {
        config.offsetY = y;
        MusicPreferences.getInstance().putFloat(PREFIX + "y", y);
        DeskLyricManager.getStatusBarLyric().refresh();
    }

    public void setWidth(float width) {
        config.width = width;
        MusicPreferences.getInstance().putFloat(PREFIX + "width", width);
        DeskLyricManager.getStatusBarLyric().refresh();
    }

    public void setFontSize(float fontSize) {
        config.fontSize = fontSize;
        MusicPreferences.getInstance().putFloat(PREFIX + "font_size", fontSize);
        DeskLyricManager.getStatusBarLyric().refresh();
    }

    public void setAlpha(float alpha) {
        config.alpha = alpha;
        MusicPreferences.getInstance().putFloat(PREFIX + "alpha", alpha);
        DeskLyricManager.getStatusBarLyric().refresh();
    }

    /** Back to the defaults for position, size, alpha and colour; the switches stay as they are. */
    public void reset() {
        // The keys are removed first, so the throwaway manager below reads the defaults for them;
        // the switches, gravity and content type keep their stored values.
        MusicPreferences.getInstance().remove(PREFIX + "x", PREFIX + "y", PREFIX + "width",
                PREFIX + "font_size", PREFIX + "alpha", PREFIX + "color");
        // Built only to read defaults and then dropped; the singleton is not replaced. If
        // "sbar_lyric_x" held 0.3, after the removal fresh.offsetX is 0f, and only these six
        // fields are copied into the live config.
        LyricConfig fresh = new LyricConfigManager().config;
        config.offsetX = fresh.offsetX;
        config.offsetY = fresh.offsetY;
        config.width = fresh.width;
        config.fontSize = fresh.fontSize;
        config.alpha = fresh.alpha;
        config.color = fresh.color;
        DeskLyricManager.getStatusBarLyric().refresh();
    }
}
