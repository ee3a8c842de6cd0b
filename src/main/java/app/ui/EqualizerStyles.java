/*
 * Supplies the skin callbacks that restyle the equalizer widgets and builds the drawables they
 * need. bindEqualizerView matches a skin name to one of four widget types and pushes theme colors,
 * state-list thumbs and layered progress drawables onto the target view. The two progress builders
 * share the same three-layer recipe: a fixed track color, an accent fill and an alternate fill for
 * the disabled state. The only thing they differ in is orientation and corner radius. The accent
 * color in those builders is read from ThemeManager's current skin, while thumbs and toggles use
 * the attrs passed in.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.prisario.music.view.CustomRotateStepBar;
import com.prisario.music.view.EqualizerToggleButton;
import com.prisario.music.view.SeekBar;

import free.mediaplayer.mp3.audio.music.R;

import res.DialogDrawables;
import skin.SkinAttributes;
import app.theme.ThemeManager;
import util.ColorStateUtil;
import util.DensityUtils;

public abstract class EqualizerStyles {
    /**
     * Returns true whenever skinName is one of the four equalizer names, even if the target is not
     * of the expected widget type and nothing was applied. That tells the caller the name is
     * handled. It returns false for any other name, so the caller can fall back to other handlers.
     */
    public static boolean bindEqualizerView(SkinAttributes attrs, Object skinName, View target) {
        if ("equalizerRotateStepBar".equals(skinName)) {
            // This branch casts without an instanceof check, so a view tagged with this name must
            // be a CustomRotateStepBar or a ClassCastException is thrown.
            CustomRotateStepBar stepBar = (CustomRotateStepBar) target;
            stepBar.setIndicatorOverlayTintList(ColorStateUtil.createColorStateList(attrs.getThemeColor(), -8355712));
            stepBar.setCircleProgressColor(attrs.getThemeColor());
            return true;
        }
        if ("equalizerSelectBox".equals(skinName)) {
            if (target instanceof EqualizerToggleButton) {
                Drawable background = DialogDrawables.getDrawable(target.getContext(), R.drawable.equalizer_toggle_on_bg);
                Drawable light = DialogDrawables.getDrawable(target.getContext(), R.drawable.equalizer_toggle_on_light);
                Drawable off = DialogDrawables.getDrawable(target.getContext(), R.drawable.equalizer_toggle_off);
                // The accent color tints only the light layer; the background layer keeps its own
                // pixels.
                LayerDrawable on = createToggleDrawable(background, light, attrs.getThemeColor());
                StateListDrawable drawable = new StateListDrawable();
                // StateListDrawable tries entries in the order they are added, so the on entry
                // must come before the default entry or the default would always win.
                drawable.addState(ColorStateUtil.STATE_ON, on);
                drawable.addState(ColorStateUtil.STATE_DEFAULT, off);
                // Sets an initial state so the drawable shows the off image before the toggle
                // reports its own state.
                drawable.setState(ColorStateUtil.STATE_DEFAULT);
                ((EqualizerToggleButton) target).setToggleDrawable(drawable);
            }
            return true;
        }
        if ("equalizerVerticalSeekBar".equals(skinName)) {
            if (target instanceof SeekBar) {
                // The thumb color list is built from the theme color plus a fixed second color,
                // which ColorStateUtil assigns to whichever states it defines.
                ColorStateList thumbColor = ColorStateUtil.createColorStateList(attrs.getThemeColor(), -4536101);
                SeekBar seekBar = (SeekBar) target;
                seekBar.setThumbColor(thumbColor);
                seekBar.setOverlayTextColor(attrs.getTextColor());
                seekBar.setProgressDrawable(createVerticalSeekBarProgress(attrs));
                StateListDrawable thumb = new StateListDrawable();
                Drawable thumbDrawable = DialogDrawables.getDrawable(target.getContext(), R.drawable.equalizer_seekbar_thumb_v);
                Drawable thumbLightDrawable = DialogDrawables.getDrawable(target.getContext(), R.drawable.equalizer_seekbar_thumb_light_v);
                // LightingColorFilter multiplies each channel by the theme color, recoloring the
                // light overlay toward the accent while the base thumb below stays untinted.
                thumbLightDrawable.setColorFilter(new LightingColorFilter(attrs.getThemeColor(), 1));
                Drawable[] thumbDrawableSet = {thumbDrawable, thumbLightDrawable};
                LayerDrawable actualThumb = new LayerDrawable(thumbDrawableSet);
                Drawable disableThumb = DialogDrawables.getDrawable(target.getContext(), R.drawable.equalizer_seekbar_thumb_v_disable);
                // The disabled entry is added first so a disabled bar shows the disable image
                // instead of falling through to the default layered thumb.
                thumb.addState(ColorStateUtil.STATE_DISABLED, disableThumb);
                thumb.addState(ColorStateUtil.STATE_DEFAULT, actualThumb);
                seekBar.setThumb(thumb);
            }
            return true;
        }
        if ("equalizerVolumeSeekBar".equals(skinName)) {
            if (target instanceof SeekBar) {

                // In a light theme the thumb uses the theme color; in any other theme it uses the
                // fixed 0xFFFFFFFF, paired with the same second color as the vertical bars.
                ColorStateList thumbColor = ColorStateUtil.createColorStateList(attrs.isLightTheme() ? attrs.getThemeColor() : 0xFFFFFFFF, -4536101);
                SeekBar seekBar = (SeekBar) target;
                seekBar.setThumbColor(thumbColor);
                // The volume bar gets the horizontal progress drawable, unlike the band bars,
                // which use the vertical one.
                seekBar.setProgressDrawable(createVolumeSeekBarProgress(attrs));
                StateListDrawable thumb = new StateListDrawable();
                Drawable thumbDrawable = DialogDrawables.getDrawable(target.getContext(), R.drawable.equalizer_seekbar_thumb_shu);
                Drawable thumbLightDrawable = DialogDrawables.getDrawable(target.getContext(), R.drawable.equalizer_seekbar_thumb_light_shu);
                thumbLightDrawable.setColorFilter(new LightingColorFilter(attrs.getThemeColor(), 1));
                Drawable[] thumbDrawableSet = {thumbDrawable, thumbLightDrawable};
                LayerDrawable actualThumb = new LayerDrawable(thumbDrawableSet);
                Drawable disableThumb = DialogDrawables.getDrawable(target.getContext(), R.drawable.equalizer_seekbar_thumb_shu_disable);
                thumb.addState(ColorStateUtil.STATE_DISABLED, disableThumb);
                thumb.addState(ColorStateUtil.STATE_DEFAULT, actualThumb);
                seekBar.setThumb(thumb);
            }
            return true;
        }
        return false;
    }

    /**
     * The attrs argument is ignored; every skin gets this same constant for the disabled fill.
     */
    public static int getTrackAltColor(SkinAttributes attrs) {
        return 0x80FFFFFF;
    }

    /**
     * The foreground drawable passed in is changed in place by setColorFilter, so a caller reusing
     * it elsewhere will see the tint there too.
     */
    public static LayerDrawable createToggleDrawable(Drawable background, Drawable foreground, int accentColor) {
        foreground.setColorFilter(new LightingColorFilter(accentColor, 1));
        Drawable[] layers = {background, foreground};
        return new LayerDrawable(layers);
    }

    /**
     * Also ignores attrs and returns one constant track color for every skin.
     */
    public static int getTrackColor(SkinAttributes attrs) {
        return 0x66000000;
    }

    public static LayerDrawable createVerticalSeekBarProgress(SkinAttributes attrs) {
        int trackColor = getTrackColor(attrs);
        // Read from ThemeManager rather than from attrs, so the fill follows whichever skin is
        // current when this runs.
        int accentColor = ThemeManager.getInstance().getCurrentSkin().getThemeColor();
        // An 8dp radius is converted to pixels with the application context; on a density of 2.0
        // that gives 16px.
        int cornerRadius = DensityUtils.dpToPx(com.lb.library.AppManager.getInstance().getApplication(), 8.0f);

        // Both gradient stops are the same color, so each GradientDrawable paints a solid rounded
        // bar; the orientation has no visible effect.
        GradientDrawable track = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{trackColor, trackColor}
        );
        track.setCornerRadius(cornerRadius);
        GradientDrawable accent = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{accentColor, accentColor}
        );
        accent.setCornerRadius(cornerRadius);
        GradientDrawable altTrack = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{getTrackAltColor(attrs), getTrackAltColor(attrs)}
        );
        altTrack.setCornerRadius(cornerRadius);

        // While enabled the fill is the accent; when disabled it switches to the alternate color,
        // so the track itself never changes.
        StateListDrawable activeIndicator = new StateListDrawable();
        activeIndicator.addState(ColorStateUtil.STATE_ENABLED, accent);
        activeIndicator.addState(ColorStateUtil.STATE_DISABLED, altTrack);
        Drawable[] layers = {track, activeIndicator};
        LayerDrawable progress = new LayerDrawable(layers);
        // Tagging the layers with the standard background and progress ids lets progress-bar views
        // find the track and the fill layer by id.
        progress.setId(0, android.R.id.background);
        progress.setId(1, android.R.id.progress);
        return progress;
    }

    /**
     * Same recipe as the vertical builder but laid out left to right with a 2dp radius, used by
     * the volume bar.
     */
    public static LayerDrawable createVolumeSeekBarProgress(SkinAttributes attrs) {
        int trackColor = getTrackColor(attrs);
        int accentColor = ThemeManager.getInstance().getCurrentSkin().getThemeColor();
        int cornerRadius = DensityUtils.dpToPx(com.lb.library.AppManager.getInstance().getApplication(), 2.0f);

        GradientDrawable track = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{trackColor, trackColor}
        );
        track.setCornerRadius(cornerRadius);
        GradientDrawable accent = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{accentColor, accentColor}
        );
        accent.setCornerRadius(cornerRadius);
        GradientDrawable altTrack = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{getTrackAltColor(attrs), getTrackAltColor(attrs)}
        );
        altTrack.setCornerRadius(cornerRadius);

        StateListDrawable active = new StateListDrawable();
        active.addState(ColorStateUtil.STATE_ENABLED, accent);
        active.addState(ColorStateUtil.STATE_DISABLED, altTrack);
        Drawable[] layers = {track, active};
        LayerDrawable progress = new LayerDrawable(layers);
        progress.setId(0, android.R.id.background);
        progress.setId(1, android.R.id.progress);
        return progress;
    }
}
