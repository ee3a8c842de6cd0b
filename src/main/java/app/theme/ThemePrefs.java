/*
 * Converts theme settings stored under older keys into the keys ThemeManager reads. A legacy
 * numeric id maps either to a picture theme (type 2) or to a gradient whose colors come from a
 * fixed table. The older "&&"-separated "background" string is parsed into a theme first. In both
 * cases the legacy keys are removed in the same write that stores the converted values. An active
 * night mode is kept by writing the converted type to theme_type_last instead.
 */
package app.theme;

import android.text.TextUtils;

import com.lb.library.ArrayUtil;

import java.util.HashMap;
import java.util.Map;

import preference.Preferences;

import util.DebugConfig;
import util.StringUtil;

public abstract class ThemePrefs {


    private static int[] getThemeColors(int themeId) {
        // Ids 0 to 9 fill the start and end colors and leave the middle at 0. Id 50 fills all
        // three, and any other id returns all zeros.
        int[] colors = new int[3];
        if (themeId == 0) {
            colors[0] = colors[2] = 0xffffffff;
        } else if (themeId == 1) {
            colors[0] = colors[2] = 0xff141417;
        } else if (themeId == 2) {
            colors[0] = colors[2] = 0xff1e2136;
        } else if (themeId == 3) {
            colors[0] = 0xff540000;
            colors[2] = 0xffa21e1e;
        } else if (themeId == 4) {
            colors[0] = 0xff23945b;
            colors[2] = 0xff1c4a52;
        } else if (themeId == 5) {
            colors[0] = 0xffd05541;
            colors[2] = 0xffa138a4;
        } else if (themeId == 6) {
            colors[0] = 0xff3c86b5;
            colors[2] = 0xff104169;
        } else if (themeId == 7) {
            colors[0] = 0xffa44eee;
            colors[2] = 0xff5f189d;
        } else if (themeId == 8) {
            colors[0] = 0xff3389d5;
            colors[2] = 0xff6ee5e9;
        } else if (themeId == 9) {
            colors[0] = 0xffce5840;
            colors[2] = 0xffe2a945;
        } else if (themeId == 50) {
            colors = new int[]{0xff16543a, 0xff17231e, 0xff121413};
        }
        return colors;
    }

    private static PictureColorTheme readBackground(Preferences spHelper) {
        try {
            String value = spHelper.getString("background", null);
            if (TextUtils.isEmpty(value)) return null;
            String[] values = value.split("&&");
            // At least five fields are needed: index 1 is the picture path, index 3 the theme
            // color and index 4 the theme id.
            if (ArrayUtil.length(values) < 5) {
                return null;
            }
            int themeId;
            PictureColorTheme colorTheme;
            themeId = StringUtil.parseInt(values[4], 0);
            // Ids above 9 and outside 50..70 are pictures. Everything else goes through the color
            // table, so 55 or a negative id, for example, yields a zero start color and the entry
            // is discarded.
            if (themeId > 9 && (themeId < 50 || themeId > 70)) {
                colorTheme = new PictureColorTheme();
                colorTheme.setPicturePath(values[1]);
            } else {
                GradientColorTheme gradientColorTheme = new GradientColorTheme();
                int[] colors = getThemeColors(themeId);
                if (colors[0] == 0) return null;
                gradientColorTheme.setStartColor(colors[0]);
                gradientColorTheme.setCenterColor(colors[1]);
                gradientColorTheme.setEndColor(colors[2]);
                colorTheme = gradientColorTheme;
            }
            colorTheme.setThemeColor(StringUtil.parseInt(values[3], -9656));
            // The preset color copies the parsed theme color.
            colorTheme.setPresetColor(colorTheme.getThemeColor());
            return colorTheme;
        } catch (Exception e) {
            // Parse failures are logged and treated as no background at all.
            DebugConfig.logError("TAG", e);
        }
        return null;
    }

    /**
     * Converts the old "key_theme_id" or "background" entries to the current theme keys and removes them.
     */
    public static void syncThemePrefs(Preferences spHelper) {
        if (spHelper.contains("key_theme_id")) {
            int type;
            Map<String, Object> data = new HashMap<>();
            // Ids 51..70 take the gradient branch with all-zero colors, which loadSkin later
            // answers with the default skin.
            int themeId = spHelper.getInt("key_theme_id", 50);
            if (themeId > 9 && (themeId < 50 || themeId > 70)) {
                type = 2;
            } else {
                type = 1;
                int[] colors = getThemeColors(themeId);
                data.put("gradient_top_color", colors[0]);
                data.put("gradient_center_color", colors[1]);
                data.put("gradient_bottom_color", colors[2]);
            }
            int lastType = spHelper.getInt("key_theme_type", 1);
            // If night mode is active, the converted type goes to theme_type_last so night mode
            // stays on.
            if (lastType == 99) {
                data.put("theme_type_last", type);
            } else {
                data.put("key_theme_type", type);
            }
            spHelper.putAllAndRemove(data, "key_theme_id", "background");
        } else if (spHelper.contains("background")) {
            PictureColorTheme colorTheme = readBackground(spHelper);
            Map<String, Object> data = new HashMap<>();
            if (colorTheme != null) {
                if (colorTheme instanceof GradientColorTheme) {
                    GradientColorTheme gradientColorTheme = (GradientColorTheme) colorTheme;
                    data.put("gradient_top_color", gradientColorTheme.getStartColor());
                    data.put("gradient_center_color", gradientColorTheme.getCenterColor());
                    data.put("gradient_bottom_color", gradientColorTheme.getEndColor());
                } else {
                    data.put("key_theme_url", colorTheme.getPicturePath());
                }
                if (spHelper.getInt("key_theme_type", 1) == 99) {
                    data.put("theme_type_last", colorTheme.getType());
                } else {
                    data.put("key_theme_type", colorTheme.getType());
                }
                data.put("key_theme_color", colorTheme.getThemeColor());
                data.put("key_theme_preset_color", colorTheme.getThemeColor());
            }
            // The background key is removed even when parsing failed and data is empty.
            spHelper.putAllAndRemove(data, "background");
        }
    }
}
