/*
 * Builds backgrounds in code out of GradientDrawable rounded rectangles from roundRect, then
 * combines them in StateListDrawable, RippleDrawable or LayerDrawable. Pressed selectors add the
 * pressed entry before the empty catch-all spec, because the first matching entry wins. Ripples
 * use an opaque mask of the same shape, so the ripple stays within the content's outline. Many
 * public methods only forward to roundRect, createSelector, createStrokeDrawable, createRipple or
 * createRoundRipple, and the argument types decide which one. Every builder except tint makes new
 * drawable instances on each call.
 */
package util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Backgrounds built in code: rounded rectangles, pressed selectors, ripples, outlines and
 * seek bar progress drawables. Radii and widths are in pixels.
 */
public class DrawableUtils {

    /**
     * The pressed spec is checked first; the empty normal spec matches any state, so it is always
     * added last.
     */
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_NORMAL = {};

    /**
     * A rounded rectangle filled with one colour.
     */
    public static GradientDrawable roundRect(float radius, int color) {
        // Returns the GradientDrawable type so that createStrokeDrawable and the others can add a
        // stroke to it.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radius applies to all four corners; 0 gives square corners.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * The argument order sets the result: roundRect(8f, color) is a plain fill, while
     * roundRect(normal, pressed, 8f), with colours first and radius last, is a pressed selector.
     */
    public static Drawable roundRect(int normalColor, int pressedColor, float radius) {
        return createSelector(normalColor, pressedColor, radius);
    }

    /**
     * The aliases that follow choose by signature: (float, int) gives a solid rounded fill, (int,
     * int, float) a pressed selector and (float, int, int, int) an outlined fill.
     */
    public static Drawable roundRectSolid(float radius, int color) {
        return roundRect(radius, color);
    }

    public static Drawable createRoundRect(float radius, int color) {
        return roundRect(radius, color);
    }

    public static Drawable createRoundRect(int normalColor, int pressedColor, float radius) {
        return createSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createRoundRect(float radius, int strokeWidth, int strokeColor, int fillColor) {
        return createStrokeDrawable(radius, strokeWidth, strokeColor, fillColor);
    }

    public static Drawable createRoundDrawable(float radius, int color) {
        return roundRect(radius, color);
    }

    public static Drawable createRoundDrawable(int normalColor, int pressedColor, float radius) {
        return createSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createRoundDrawable(float radius, int strokeWidth, int strokeColor, int fillColor) {
        return createStrokeDrawable(radius, strokeWidth, strokeColor, fillColor);
    }

    public static Drawable createRoundedDrawable(float radius, int color) {
        return roundRect(radius, color);
    }

    public static Drawable createRoundedDrawable(int normalColor, int pressedColor, float radius) {
        return createSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createRoundedBackground(float radius, int color) {
        return roundRect(radius, color);
    }

    public static Drawable createRoundedBackground(int normalColor, int pressedColor, float radius) {
        return createSelector(normalColor, pressedColor, radius);
    }

    /**
     * A rectangle of normalColor that turns pressedColor while pressed.
     */
    public static Drawable createSelector(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed must come before normal; in the other order the empty spec would always match
        // and pressedColor would never show.
        drawable.addState(STATE_PRESSED, new ColorDrawable(pressedColor));
        drawable.addState(STATE_NORMAL, new ColorDrawable(normalColor));
        return drawable;
    }

    /**
     * A rounded rectangle of normalColor that turns pressedColor while pressed.
     */
    public static Drawable createSelector(int normalColor, int pressedColor, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        // Each state gets its own GradientDrawable with the same radius, so both states share the
        // same shape.
        drawable.addState(STATE_PRESSED, roundRect(radius, pressedColor));
        drawable.addState(STATE_NORMAL, roundRect(radius, normalColor));
        return drawable;
    }

    public static Drawable createRoundSelector(int normalColor, int pressedColor, float radius) {
        return createSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createStateDrawable(int normalColor, int pressedColor) {
        return createSelector(normalColor, pressedColor);
    }

    public static Drawable createBackground(int normalColor, int pressedColor) {
        return createSelector(normalColor, pressedColor);
    }

    public static Drawable createSolidBackground(int normalColor, int pressedColor) {
        return createSelector(normalColor, pressedColor);
    }

    /**
     * A rectangle of normalColor with a touch ripple of rippleColor.
     */
    public static Drawable createRipple(int normalColor, int rippleColor) {
        // The opaque white ColorDrawable is the mask; only its alpha is used, so the ripple fills
        // the whole rectangle and no more.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), new ColorDrawable(normalColor), new ColorDrawable(0xFFFFFFFF));
    }

    /**
     * A rounded rectangle of normalColor with a touch ripple of rippleColor kept inside the corners.
     */
    public static Drawable createRoundRipple(int normalColor, int rippleColor, float radius) {
        // The mask has the same radius as the content, so the ripple is clipped at the rounded
        // corners and does not spill into them.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), roundRect(radius, normalColor), roundRect(radius, 0xFFFFFFFF));
    }

    public static Drawable createRippleBackground(int normalColor, int rippleColor) {
        return createRipple(normalColor, rippleColor);
    }

    public static Drawable createRippleBackground(int normalColor, int rippleColor, float radius) {
        return createRoundRipple(normalColor, rippleColor, radius);
    }

    /**
     * A rounded outline: strokeWidth of strokeColor around a fill of fillColor.
     */
    public static GradientDrawable createStrokeDrawable(float radius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = roundRect(radius, fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static Drawable createBorder(float radius, int strokeWidth, int strokeColor, int fillColor) {
        return createStrokeDrawable(radius, strokeWidth, strokeColor, fillColor);
    }

    /**
     * A rounded fill of fillColor with a one-dp outline of strokeColor.
     */
    public static Drawable createRoundStrokeDrawable(int fillColor, int strokeColor, float radius) {
        // One dp in pixels from the system display density, rounded and at least 1: for example,
        // density 2.75 rounds to a 3-pixel line. Resources.getSystem lets this work without a
        // Context.
        int width = Math.max(1, Math.round(Resources.getSystem().getDisplayMetrics().density));
        return createStrokeDrawable(radius, width, strokeColor, fillColor);
    }

    /**
     * A rounded fill with an outline that may be dashed (dashWidth 0: solid line).
     */
    public static Drawable createStrokedBackground(float radius, int strokeWidth, float dashWidth, int fillColor, int strokeColor) {
        GradientDrawable drawable = roundRect(radius, fillColor);
        // Dash length and gap are both dashWidth; for example, 4f gives 4-pixel dashes with
        // 4-pixel gaps, and 0 draws a solid line.
        drawable.setStroke(strokeWidth, strokeColor, dashWidth, dashWidth);
        return drawable;
    }

    /**
     * An outlined button whose fill turns pressedColor while pressed.
     */
    public static Drawable createRoundButton(float radius, int strokeWidth, int strokeColor, int fillColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        // Only the fill changes when pressed; the stroke width and colour stay the same in both
        // states.
        drawable.addState(STATE_PRESSED, createStrokeDrawable(radius, strokeWidth, strokeColor, pressedColor));
        drawable.addState(STATE_NORMAL, createStrokeDrawable(radius, strokeWidth, strokeColor, fillColor));
        return drawable;
    }

    /**
     * A transparent rounded outline that ripples with rippleColor.
     */
    public static Drawable createStrokeRipple(float radius, int strokeWidth, int strokeColor, int rippleColor) {
        // A fill of 0 has zero alpha, so only the outline shows until touched. The opaque rounded
        // mask lets the ripple fill the whole rounded area inside the outline.
        GradientDrawable content = createStrokeDrawable(radius, strokeWidth, strokeColor, 0);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, roundRect(radius, 0xFFFFFFFF));
    }

    /**
     * A rounded fill of color over a soft ring of shadowColor, padding pixels wide.
     */
    public static Drawable createShadowDrawable(float radius, int padding, int color, int shadowColor) {
        // Layer 0 fills the full bounds with shadowColor, and layer 1 is inset by padding on each
        // side. For example, 100x40 bounds with padding 4 leave a 92x32 fill inside a 4-pixel
        // solid ring.
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{roundRect(radius, shadowColor), roundRect(radius, color)});
        drawable.setLayerInset(1, padding, padding, padding, padding);
        return drawable;
    }

    /**
     * A seek bar / progress bar track: rounded background with a rounded progress part.
     */
    public static Drawable createProgressDrawable(int backgroundColor, int progressColor, float radius) {
        // ClipDrawable shows part of its width from the start edge according to its level (0 to
        // 10000). A level of 3000, which a bar sets for progress 30 of 100, shows the leftest 30%.
        // With START, the edge flips in right-to-left layouts.
        ClipDrawable progress = new ClipDrawable(roundRect(radius, progressColor), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{roundRect(radius, backgroundColor), progress});
        // ProgressBar and SeekBar find the layers by these standard ids; the level for the
        // progress is set on the layer tagged android.R.id.progress.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    /**
     * A tinted copy of the drawable (null stays null).
     */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate comes first so that the tint does not reach other drawables sharing the same
        // state, such as copies loaded from the same resource. Callers must use the returned
        // drawable, because wrap may return a different object from the one passed in.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
