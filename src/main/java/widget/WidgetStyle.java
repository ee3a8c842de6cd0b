package widget;

import android.graphics.Color;

import free.mediaplayer.mp3.audio.music.R;

/**
 * One look of a widget size: its layout, the preview picture shown in the style list, the theme
 * it starts with and the theme it has now. Styles are the same when their layouts are.
 */
public class WidgetStyle {
    private final String sizeType;
    private final int layoutRes;
    private final int preview;
    private final WidgetTheme defaultTheme;
    private final WidgetTheme theme;

    public WidgetStyle(String sizeType, int layoutRes, int preview, WidgetTheme defaultTheme) {
        this.sizeType = sizeType;
        this.layoutRes = layoutRes;
        this.preview = preview;
        this.defaultTheme = defaultTheme;
        this.theme = defaultTheme.copy();
    }

    /** The size, e.g. "4*1". */
    public String getSizeType() {
        return sizeType;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public int getPreview() {
        return preview;
    }

    public WidgetTheme getDefaultTheme() {
        return defaultTheme;
    }

    public WidgetTheme getTheme() {
        return theme;
    }

    /** Text and icon colour of a widget view: white on dark themes, near black on light ones; the artist line is dimmer. */
    public int getColor(int viewId, boolean dark) {
        int color = dark ? Color.WHITE : 0xFF222222;
        if (viewId == R.id.widget_artist || viewId == R.id.widget_queue_info) {
            return (color & 0x00FFFFFF) | 0x99000000;
        }
        return color;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WidgetStyle && ((WidgetStyle) o).layoutRes == layoutRes;
    }

    @Override
    public int hashCode() {
        return layoutRes;
    }
}
