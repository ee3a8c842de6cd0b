package skin;

import android.graphics.drawable.Drawable;

/**
 * A skin drawn from a picture or colours, with a preview for the skin list.
 */
public abstract class ColorTheme extends SkinAttributes {

    public abstract boolean isDarkSelectable();

    public abstract int getOverlayColor();

    public abstract Drawable getRoundedBackground();

    /**
     * True while the preview still has to be loaded.
     */
    public abstract boolean needsLoading();

    public abstract boolean isLightOverlay();

    public abstract int getDefaultTextColor();

    public abstract Drawable getPreviewDrawable();

    public abstract int getContentColor();

    public abstract boolean isThumbnailMissing();

    /**
     * True when the skin is dark behind light text (a picture under its dark mask is); its
     * dialogs then take the dark dialog background.
     */
    public boolean isDarkColor() {
        return !isWhiteBackground();
    }
}
