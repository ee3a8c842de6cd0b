package app.dialog.builder;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import skin.SkinAttributes;
import skin.SkinManager;

/**
 * Skin colours of a Toolbar: title, navigation and menu icons in the skin's title colour.
 */
public class ThemeUtil {

    public static void applyToolbar(Toolbar toolbar, SkinAttributes attributes) {
        int color = attributes.getTitleColor();
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(attributes.getExtraTextColor());
        toolbar.setNavigationIcon(tint(toolbar.getNavigationIcon(), color));
        toolbar.setOverflowIcon(tint(toolbar.getOverflowIcon(), color));
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            Drawable icon = toolbar.getMenu().getItem(i).getIcon();
            if (icon != null) {
                toolbar.getMenu().getItem(i).setIcon(tint(icon, color));
            }
        }
    }

    /** Colours a toolbar and the menu it has now in the current skin. */
    public static void setupToolbar(Toolbar toolbar) {
        applyToolbar(toolbar, SkinManager.getInstance().getCurrentSkin());
    }

    public static void applyToolbar(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    public static void applyToolbarTheme(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    public static void applyToolbarTheme(Toolbar toolbar, SkinAttributes attributes) {
        applyToolbar(toolbar, attributes);
    }

    private static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(color));
        return wrapped;
    }
}
