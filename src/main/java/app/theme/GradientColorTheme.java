/*
 * Theme variant whose background is a linear gradient built from startColor, an optional
 * centerColor and endColor, instead of a picture file. It reports type 1 and needs no loading.
 * createDrawable, createBackground, getPreviewDrawable and getImageSource each build a fresh
 * GradientDrawable from the three colors. An opaque white start or end color makes
 * isWhiteBackground true, and that flag selects the text, overlay and tint values. Copies carry
 * the three colors across after the parent has copied its own fields.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.lb.library.AppManager;

import skin.TintedDrawable;

import util.DensityUtils;

public class GradientColorTheme extends PictureColorTheme {
    private int endColor;
    /**
     * A value of 0 selects the two-stop top-to-bottom form. Any other value gives a three-stop
     * diagonal gradient.
     */
    private int centerColor;
    private int startColor;

    public int getEndColor() {
        return endColor;
    }

    public int getCenterColor() {
        return centerColor;
    }

    /**
     * The parent's copyForType maps type 1 back to a GradientColorTheme, so copies keep this
     * class.
     */
    @Override
    public int getType() {
        return 1;
    }

    public int getStartColor() {
        return startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setCenterColor(int centerColor) {
        this.centerColor = centerColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    @Override
    public int getSourceType() {
        return 0;
    }

    @Override
    public Drawable createBackground() {
        return createDrawable();
    }

    @Override
    public int getDefaultTextColor() {
        super.getDefaultTextColor();
        // A white gradient gets translucent black text and any other gets translucent white text,
        // both at alpha 0x1a.
        if (isWhiteBackground()) {
            return 0x1a000000;
        }
        return 0x1affffff;
    }

    @Override
    public boolean isWhiteBackground() {
        // Only exact opaque white at either end counts. A white center or a near-white color does
        // not.
        return startColor == 0xffffffff || endColor == 0xffffffff;
    }

    @Override
    public boolean isThumbnailMissing() {
        return isWhiteBackground();
    }

    @Override
    public boolean needsLoading() {
        return false;
    }

    @Override
    public boolean loadResources(Context context) {
        return true;
    }

    @Override
    public boolean isLightOverlay() {
        return isWhiteBackground();
    }

    @Override
    public Drawable getPreviewDrawable() {
        return createDrawable();
    }

    @Override
    public Drawable createDrawable() {
        GradientDrawable gradientDrawable;
        // Example: red start, center 0 and blue end give a vertical red-to-blue fade. A non-zero
        // center switches to top-left to bottom-right with three stops.
        if (centerColor == 0) {
            gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{startColor, endColor});
        } else {
            gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    new int[]{startColor, centerColor, endColor});
        }
        // The gradient is wrapped so a tint color can be set on it. White backgrounds get
        // 0xffffff, whose alpha byte is zero, and others get black at alpha 0x1a.
        TintedDrawable drawable = new TintedDrawable(gradientDrawable);
        if (isWhiteBackground()) {
            drawable.setTintColor(0xffffff);
        } else {
            drawable.setTintColor(0x1a000000);
        }
        return drawable;
    }

    @Override
    public boolean isDarkSelectable() {
        return isDarkColor();
    }

    @Override
    public PictureColorTheme copyForType(int type, boolean containImage) {
        // The parent chooses the class from type. The instanceof check skips copying the colors
        // when type selects a class that is not a gradient theme.
        PictureColorTheme theme = super.copyForType(type, containImage);
        if (theme instanceof GradientColorTheme) {
            GradientColorTheme colorTheme = (GradientColorTheme) theme;
            colorTheme.startColor = startColor;
            colorTheme.centerColor = centerColor;
            colorTheme.endColor = endColor;
        }
        return theme;
    }

    @Override
    public PictureColorTheme copy(boolean containImage) {
        // The cast holds because the parent's copy passes getType(), which is 1 here, so the
        // parent builds a GradientColorTheme.
        GradientColorTheme theme = (GradientColorTheme) super.copy(containImage);
        theme.startColor = startColor;
        theme.centerColor = centerColor;
        theme.endColor = endColor;
        return theme;
    }

    @Override
    public Object getImageSource(int size) {
        GradientDrawable gradientDrawable;
        if (centerColor == 0) {
            gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{startColor, endColor});
        } else {
            gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    new int[]{startColor, centerColor, endColor});
        }
        // Size 0 returns square corners. Size 2 rounds the corners by 12 dp and any other size by
        // 4 dp, converted to pixels with the application context.
        if (size == 0) {
            return gradientDrawable;
        }
        if (size == 2) {
            gradientDrawable.setCornerRadius(DensityUtils.dipToPx(AppManager.getInstance().getApplication(), 12));
        } else {
            gradientDrawable.setCornerRadius(DensityUtils.dipToPx(AppManager.getInstance().getApplication(), 4));
        }
        return gradientDrawable;
    }

    @Override
    public boolean isDarkFlag() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GradientColorTheme)) {
            return false;
        }
        GradientColorTheme gradientColorTheme = (GradientColorTheme) obj;
        return startColor == gradientColorTheme.startColor && centerColor == gradientColorTheme.centerColor
                && endColor == gradientColorTheme.endColor && getType() == gradientColorTheme.getType();
    }

    @Override
    public boolean isDarkColor() {
        // Dark only when startColor equals exactly this one opaque color. isDarkSelectable follows
        // this result.
        return startColor == 0xff141417;
    }

    @Override
    public int getOverlayColor() {
        // A light, white-gradient overlay gets no overlay color. Every other gradient gets black
        // at alpha 0x26.
        if (isLightOverlay()) {
            return 0;
        }
        return 0x26000000;
    }
}
