package helper;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

/**
 * Helpers for a screen's toolbar.
 */
public class ToolbarUtil {

    /**
     * Gives the first Toolbar under root the navigation icon iconResId; 0 means no icon is set and
     * the toolbar keeps the one it has.
     */
    public static void setIcon(View root, int iconResId) {
        if (iconResId == 0) {
            return;
        }
        Toolbar toolbar = findToolbar(root);
        if (toolbar != null) {
            toolbar.setNavigationIcon(iconResId);
        }
    }

    /** Colours the toolbar in the current skin. */
    public static void applyTheme(Toolbar toolbar) {
        app.dialog.builder.ThemeUtil.setupToolbar(toolbar);
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }
}
