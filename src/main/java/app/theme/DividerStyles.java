package app.theme;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import skin.SkinAttributes;
import skin.SkinAwareItem;

/**
 * Skin appliers for list dividers. Screens hand them to ThemeManager.setSkinTag with the key
 * "TAG_RECYCLER_DIVIDER" for their RecyclerView.
 */
public final class DividerStyles {

    /**
     * Gives every DividerItemDecoration of a RecyclerView a 1px line in the skin's divider colour.
     * Views that are not a RecyclerView, and other keys, are left to the default applier.
     */
    public static final SkinAwareItem RECYCLER_DIVIDER = new SkinAwareItem() {
        @Override
        public boolean applySkin(SkinAttributes attributes, Object tag, View view) {
            if (!"TAG_RECYCLER_DIVIDER".equals(tag) || !(view instanceof RecyclerView)) {
                return false;
            }
            RecyclerView recyclerView = (RecyclerView) view;
            for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
                RecyclerView.ItemDecoration decoration = recyclerView.getItemDecorationAt(i);
                if (decoration instanceof DividerItemDecoration) {
                    ((DividerItemDecoration) decoration).setDrawable(createLine(attributes.getDividerColor()));
                }
            }
            recyclerView.invalidateItemDecorations();
            return true;
        }
    };

    public static final SkinAwareItem DEFAULT = RECYCLER_DIVIDER;

    public static final SkinAwareItem LIST_DIVIDER = RECYCLER_DIVIDER;

    private DividerStyles() {
    }

    /**
     * A 1px line of the given colour, usable both for vertical and horizontal dividers.
     */
    public static GradientDrawable createLine(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setSize(1, 1);
        return drawable;
    }
}
