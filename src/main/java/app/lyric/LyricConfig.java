package app.lyric;

/**
 * Display settings of the floating status-bar lyric. Offsets, width, font size and alpha are
 * fractions (0..1) of their range. Written only through LyricConfigManager, which keeps the one
 * live instance, so screens holding it see every change.
 */
public class LyricConfig {
    boolean enabled;
    boolean clickable;
    boolean showWhenPaused;
    int gravity;
    /** 0 shows the lyric line, 1 the song title. */
    int contentType;
    int color;
    float offsetX;
    float offsetY;
    float width;
    float fontSize;
    float alpha;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isShowWhenPaused() {
        return showWhenPaused;
    }

    public int getGravity() {
        return gravity;
    }

    public int getContentType() {
        return contentType;
    }

    public int getColor() {
        return color;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getWidth() {
        return width;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getAlpha() {
        return alpha;
    }
}
