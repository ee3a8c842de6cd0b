package skin;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import java.util.List;

/**
 * The fixed content colours of the skins, by whether the content is drawn dark (on a light
 * background) or white. They match the colours of SkinAttributes.
 */
public final class ThemeColors {

    private ThemeColors() {
    }

    public static int getTextColor(boolean dark) {
        return dark ? 0xde000000 : 0xffffffff;
    }

    public static int getExtraTextColor(boolean dark) {
        return dark ? 0x8a000000 : 0x99ffffff;
    }

    public static int getDisabledColor(boolean dark) {
        return dark ? 0x4d000000 : 0x4dffffff;
    }

    /**
     * The pressed/ripple colour over content: 10% black on light backgrounds, 20% white otherwise.
     */
    public static int getPressedColor(boolean dark) {
        return dark ? 0x1a000000 : 0x33ffffff;
    }

    /**
     * A colour at 54% of its own alpha, for unselected boxes drawn in the content colour.
     */
    public static int getSecondaryColor(int color) {
        return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * 0.54f));
    }

    /**
     * True when any theme of the list still has its preview to load, so a list showing them has to
     * be refreshed.
     */
    public static boolean needsRefresh(List themes) {
        if (themes == null) {
            return false;
        }
        for (Object theme : themes) {
            if (theme instanceof ColorTheme && ((ColorTheme) theme).needsLoading()) {
                return true;
            }
        }
        return false;
    }

    // Other names the screens use for the colours above.

    public static int getNormalColor(boolean dark) { return getTextColor(dark); }

    public static int getDefaultIconColor(boolean dark) { return getExtraTextColor(dark); }

    public static int getColor(boolean dark) { return getPressedColor(dark); }
}
