package colors;

import android.graphics.Color;

/**
 * Colour parsing for the config files.
 */
public class ColorUtils {

    /**
     * Parses "#RRGGBB" or "#AARRGGBB" (the '#' may be left off); returns defaultColor when the text
     * is not a colour.
     */
    public static int parseColor(String text, int defaultColor) {
        if (text == null) {
            return defaultColor;
        }
        String value = text.trim();
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    /**
     * Whether the colour is light enough to need dark text and icons on it (luminance above
     * one half; alpha is ignored).
     */
    public static boolean isLightColor(int color) {
        double red = Color.red(color) / 255.0;
        double green = Color.green(color) / 255.0;
        double blue = Color.blue(color) / 255.0;
        return 0.299 * red + 0.587 * green + 0.114 * blue > 0.5;
    }

    /**
     * The colour with its alpha replaced by alpha (0..1).
     */
    public static int withAlpha(int color, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return (color & 0x00FFFFFF) | (a << 24);
    }
}
