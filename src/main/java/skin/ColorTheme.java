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
     * True when the background itself is a dark colour; a picture is not.
     */
    public boolean isDarkColor() {
        return false;
    }
}
