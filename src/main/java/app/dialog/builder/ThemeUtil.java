/*
 * Colours a Toolbar from skin attributes. applyToolbar sets the title and subtitle colours and
 * passes the title colour to setToolbarIconColor. That method tints the navigation, overflow and
 * menu icons and the text-only action items. setToolbar adds an optional background, and
 * setupToolbar reads the SkinManager's current skin. The remaining public methods only forward to
 * applyToolbar, setToolbar or setupToolbar, so a change in those three reaches every entry point.
 */
package app.dialog.builder;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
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
        // The subtitle takes the skin's extra text colour, not the title colour used for
        // everything else.
        toolbar.setSubtitleTextColor(attributes.getExtraTextColor());
        setToolbarIconColor(toolbar, color);
    }

    /** Tints the navigation, overflow and menu icons, and the menu items shown as text. */
    public static void setToolbarIconColor(Toolbar toolbar, int color) {
        toolbar.setNavigationIcon(tint(toolbar.getNavigationIcon(), color));
        toolbar.setOverflowIcon(tint(toolbar.getOverflowIcon(), color));
        // Each menu icon is replaced by a tinted wrapper. Items added to the menu after this call
        // keep their own colours until the toolbar is coloured again.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            Drawable icon = toolbar.getMenu().getItem(i).getIcon();
            if (icon != null) {
                toolbar.getMenu().getItem(i).setIcon(tint(icon, color));
            }
        }
        // Action items shown as text are TextView children of the toolbar's ActionMenuView and
        // have no icon to tint, so their text colour is set directly. Only direct children of the
        // toolbar and of that view are searched.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ActionMenuView) {
                ActionMenuView items = (ActionMenuView) toolbar.getChildAt(i);
                for (int j = 0; j < items.getChildCount(); j++) {
                    if (items.getChildAt(j) instanceof TextView) {
                        ((TextView) items.getChildAt(j)).setTextColor(color);
                    }
                }
            }
        }
    }

    /** Colours the toolbar in the skin; with withBackground it also gets background. */
    public static void setToolbar(Toolbar toolbar, SkinAttributes attributes, boolean withBackground, Drawable background) {
        applyToolbar(toolbar, attributes);
        // Without withBackground the toolbar keeps its current background and the background
        // argument is ignored. With it, a null background removes the toolbar's background.
        if (withBackground) {
            toolbar.setBackground(background);
        }
    }

    /** Colours a toolbar and the menu it has now in the current skin. */
    public static void setupToolbar(Toolbar toolbar) {
        applyToolbar(toolbar, SkinManager.getInstance().getCurrentSkin());
    }

    public static void applyToolbar(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    public static void refreshToolbar(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    public static void applyToolbarTheme(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    public static void applyToolbarTheme(Toolbar toolbar, SkinAttributes attributes) {
        applyToolbar(toolbar, attributes);
    }

    public static void applyToolbarTheme(Toolbar toolbar, SkinAttributes attributes, boolean withBackground, Drawable background) {
        setToolbar(toolbar, attributes, withBackground, background);
    }

    public static void applyToolbarStyle(Toolbar toolbar, SkinAttributes attributes, boolean withBackground, Drawable background) {
        setToolbar(toolbar, attributes, withBackground, background);
    }

    public static void applyToolbarStyle(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    public static void applyTheme(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    public static void tintToolbar(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    /**
     * A null icon passes through, so a toolbar without a navigation or overflow icon still has
     * none afterwards. mutate comes before wrapping so the tint stays on this drawable and does
     * not reach other drawables loaded from the same resource.
     */
    private static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(color));
        return wrapped;
    }
}
