/*
 * Builds colour lists and state drawables from a few fixed state specs. ColorStateList and
 * StateListDrawable both check their entries in order and take the first whose states the view
 * has. So every builder puts the disabled entry first when it has one, then the four highlight
 * entries, and last the empty spec as a catch-all. Most public methods only forward their
 * arguments to one of the two createColorStateList builders or to a createSelector builder. The
 * built lists point at these static spec arrays and do not copy them.
 */
package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

/**
 * Colour lists and drawables that change with the view's state. A "highlighted" state is
 * pressed, selected, checked or activated.
 */
public class ColorStateUtil {
    /**
     * An empty spec matches any state set, so it must be the last entry of a list; placed earlier,
     * it would hide every entry after it.
     */
    public static final int[] STATE_DEFAULT = {};
    public static final int[] STATE_NORMAL = {};
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    /**
     * A negative attribute id means the state must be absent, so this spec matches a view whose
     * enabled state is off.
     */
    public static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    public static final int[] STATE_ON = {android.R.attr.state_checked};

    /**
     * Each row becomes its own entry, so any one of these four states is enough to pick the
     * highlight; one row that named all four would need all of them at once.
     */
    private static final int[][] HIGHLIGHTED = {
            {android.R.attr.state_pressed},
            {android.R.attr.state_selected},
            {android.R.attr.state_checked},
            {android.R.attr.state_activated}
    };

    /**
     * normalColor, or highlightColor when highlighted.
     */
    public static ColorStateList createColorStateList(int normalColor, int highlightColor) {
        // Four highlight rows plus one default row make five entries.
        int[][] states = new int[HIGHLIGHTED.length + 1][];
        int[] colors = new int[HIGHLIGHTED.length + 1];
        for (int i = 0; i < HIGHLIGHTED.length; i++) {
            states[i] = HIGHLIGHTED[i];
            colors[i] = highlightColor;
        }
        // Worked case: a selected view does not match row 0 (pressed) but matches row 1, so it
        // gets highlightColor; a view with none of the four states falls through to row 4 and gets
        // normalColor.
        states[HIGHLIGHTED.length] = STATE_DEFAULT;
        colors[HIGHLIGHTED.length] = normalColor;
        return new ColorStateList(states, colors);
    }

    /**
     * disabledColor when disabled, else highlightColor when highlighted, else normalColor.
     */
    public static ColorStateList createColorStateList(int normalColor, int highlightColor, int disabledColor) {
        // Six entries: disabled, then the four highlights, then the default.
        int[][] states = new int[HIGHLIGHTED.length + 2][];
        int[] colors = new int[HIGHLIGHTED.length + 2];
        // Disabled comes first, so a view that is both disabled and checked shows disabledColor
        // and not highlightColor.
        states[0] = STATE_DISABLED;
        colors[0] = disabledColor;
        for (int i = 0; i < HIGHLIGHTED.length; i++) {
            states[i + 1] = HIGHLIGHTED[i];
            colors[i + 1] = highlightColor;
        }
        states[HIGHLIGHTED.length + 1] = STATE_DEFAULT;
        colors[HIGHLIGHTED.length + 1] = normalColor;
        return new ColorStateList(states, colors);
    }

    /**
     * enabledColor, or disabledColor when disabled.
     */
    public static ColorStateList createEnabledStateList(int enabledColor, int disabledColor) {
        // The order matters: with the empty spec first it would match every view, and
        // disabledColor would never show.
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_DEFAULT}, new int[]{disabledColor, enabledColor});
    }

    /**
     * From here to createCheckBoxStates each method only forwards to createColorStateList with the
     * same colours; the parameter names only say what each colour is used for.
     */
    public static ColorStateList createSelector(int normalColor, int highlightColor) {
        return createColorStateList(normalColor, highlightColor);
    }

    public static ColorStateList createSelectedColors(int normalColor, int selectedColor) {
        return createColorStateList(normalColor, selectedColor);
    }

    public static ColorStateList createStateList(int normalColor, int highlightColor) {
        return createColorStateList(normalColor, highlightColor);
    }

    public static ColorStateList createStateList(int normalColor, int highlightColor, int disabledColor) {
        return createColorStateList(normalColor, highlightColor, disabledColor);
    }

    public static ColorStateList twoStateList(int normalColor, int highlightColor) {
        return createColorStateList(normalColor, highlightColor);
    }

    public static ColorStateList threeStateList(int normalColor, int highlightColor, int disabledColor) {
        return createColorStateList(normalColor, highlightColor, disabledColor);
    }

    public static ColorStateList createTextColor(int normalColor, int highlightColor) {
        return createColorStateList(normalColor, highlightColor);
    }

    public static ColorStateList createSelectorColor(int normalColor, int highlightColor, int disabledColor) {
        return createColorStateList(normalColor, highlightColor, disabledColor);
    }

    public static ColorStateList createSelectedStateList(int normalColor, int selectedColor, int disabledColor) {
        return createColorStateList(normalColor, selectedColor, disabledColor);
    }

    public static ColorStateList createCheckBoxStates(int uncheckedColor, int checkedColor, int disabledColor) {
        return createColorStateList(uncheckedColor, checkedColor, disabledColor);
    }

    /**
     * Drawables by state: disabled (when given), highlighted, otherwise normal.
     */
    public static Drawable createSelector(Drawable normal, Drawable highlighted, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        // With no disabled drawable there is no disabled entry, so a disabled view falls through
        // to the highlight or normal drawable.
        if (disabled != null) {
            drawable.addState(STATE_DISABLED, disabled);
        }
        if (highlighted != null) {
            // The same drawable is added under four separate specs, so any one highlight state
            // selects it.
            for (int[] state : HIGHLIGHTED) {
                drawable.addState(state, highlighted);
            }
        }
        // Added last because StateListDrawable picks the first matching entry in the order they
        // were added.
        drawable.addState(STATE_DEFAULT, normal);
        return drawable;
    }

    /**
     * enabled, or disabled when the view is disabled.
     */
    public static Drawable createSelector(Drawable enabled, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        // Unlike the three-argument form, this always adds a disabled entry, so disabled must not
        // be null.
        drawable.addState(STATE_DISABLED, disabled);
        drawable.addState(STATE_DEFAULT, enabled);
        return drawable;
    }

    /**
     * resIds[0] normally, resIds[1] when highlighted.
     */
    public static Drawable createSelector(Context context, int[] resIds) {
        // Only resIds[0] and resIds[1] are read, so the array needs at least two entries; no
        // disabled drawable is set, so a disabled view keeps the normal or highlight image.
        return createSelector(ContextCompat.getDrawable(context, resIds[0]), ContextCompat.getDrawable(context, resIds[1]), null);
    }

    public static Drawable createSelectedDrawable(Context context, int[] resIds) {
        return createSelector(context, resIds);
    }

    public static Drawable createSelectedDrawable(Drawable normal, Drawable selected, Drawable disabled) {
        return createSelector(normal, selected, disabled);
    }

    public static Drawable createStateDrawable(Drawable normal, Drawable highlighted, Drawable disabled) {
        return createSelector(normal, highlighted, disabled);
    }

    public static Drawable createStateDrawable(Drawable enabled, Drawable disabled) {
        return createSelector(enabled, disabled);
    }

    public static Drawable createSelectorDrawable(Drawable normal, Drawable highlighted, Drawable disabled) {
        return createSelector(normal, highlighted, disabled);
    }

    /**
     * A tab background of normalColor that ripples in a faint tint of rippleColor.
     */
    public static Drawable createTabRipple(int normalColor, int rippleColor) {
        // Alpha 0x33 is 51 of 255, about 20% opacity. The opaque white ColorDrawable is the ripple
        // mask: only its alpha is used, and it keeps the ripple inside the view's rectangle.
        return new RippleDrawable(ColorStateList.valueOf(ColorUtils.setAlphaComponent(rippleColor, 0x33)),
                new ColorDrawable(normalColor), new ColorDrawable(0xFFFFFFFF));
    }
}
