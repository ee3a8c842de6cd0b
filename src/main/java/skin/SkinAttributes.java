package skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The colours and backgrounds of one skin. A "dark" skin has a light background and dark content
 * (text and icons in black with alpha); otherwise the content is white.
 */
public abstract class SkinAttributes {
    private int presetColor;

    /**
     * The stored skin type: 1 gradient, 99 night, anything else a picture.
     */
    public abstract int getType();

    public abstract int getThemeColor();

    /**
     * The theme colour the skin came with; the user may change the theme colour.
     */
    public int getPresetColor() {
        return presetColor;
    }

    public void setPresetColor(int presetColor) {
        this.presetColor = presetColor;
    }

    public abstract void setThemeColor(int themeColor);

    /**
     * The colour of pressed states and ripples; the theme colour unless a skin sets its own.
     */
    public abstract int getAccentColor();

    /**
     * True when the background is white, so content is drawn dark.
     */
    public abstract boolean isWhiteBackground();

    /**
     * The full-screen background of the skin.
     */
    public abstract Drawable createDrawable();

    public abstract Drawable getDialogBackground();

    /**
     * Loads what the skin needs (pictures) off the main thread; returns true when it is ready.
     */
    public abstract boolean loadResources(Context context);

    public void prepare(Context context) {
        loadResources(context);
    }

    public boolean isDark() {
        return isWhiteBackground();
    }

    /** The window theme of screens that follow the skin. */
    public int getActivityTheme() {
        return free.mediaplayer.mp3.audio.music.R.style.AppTheme;
    }

    public boolean isLightStatusBar() {
        return isDark();
    }

    public boolean isLightNavigationBar() {
        return isDark();
    }

    public Drawable getPopupBackground() {
        return getDialogBackground();
    }

    public int getTextColor() {
        return isDark() ? 0xde000000 : 0xffffffff;
    }

    public int getExtraTextColor() {
        return isDark() ? 0x8a000000 : 0x99ffffff;
    }

    public int getDisableTextColor() {
        return isDark() ? 0x4d000000 : 0x4dffffff;
    }

    public int getTitleColor() {
        return isDark() ? 0xff000000 : 0xffffffff;
    }

    public int getEditTextColor() {
        return isDark() ? 0x33000000 : 0x33ffffff;
    }

    public int getDividerColor() {
        return isDark() ? 0x1a000000 : 0x1affffff;
    }

    /**
     * The colour drawn behind the status bar of a translucent screen (UiHelper's getBottomPadding
     * hands it to getStatusBarColor): none, the skin's background reaches under the bar.
     */
    public int getBottomPadding() {
        return 0;
    }

    public Drawable getActivityBackgroundColor() {
        return createDrawable();
    }

    /**
     * The background behind the main play controls: the skin's overlay.
     */
    public Drawable getMainControlColor() {
        return getBackgroundDrawable();
    }

    public abstract Drawable getBackgroundDrawable();

    /**
     * True for a skin drawn from a picture (neither a gradient nor night).
     */
    public boolean isImageBackground() {
        return getType() != 1 && getType() != 99;
    }

    /**
     * True for a skin that changes with what is playing. The skins of this app (picture, gradient,
     * night) are all fixed.
     */
    public boolean isDynamic() {
        return false;
    }

    /**
     * True when this is the skin in use now.
     */
    public boolean isCurrent() {
        SkinManager manager = SkinManager.getInstance();
        return manager != null && equals(manager.getCurrentSkin());
    }

    public boolean isNightMode() {
        return getType() == 99;
    }

    /**
     * True when this is the app's default skin.
     */
    public boolean isDefaultTheme() {
        SkinManager manager = SkinManager.getInstance();
        return manager != null && equals(manager.getDefaultSkin());
    }

    /**
     * A faint fill behind content (seek bar tracks, pressed rows): the divider colour.
     */
    public int getBackgroundColor() {
        return getDividerColor();
    }

    // Other names the screens use for the members above.

    public boolean isLightTheme() { return isDark(); }

    public boolean isLight() { return isDark(); }

    public boolean isDarkTheme() { return isDark(); }

    public boolean isDarkSkin() { return isDark(); }

    public boolean isNightSkin() { return isNightMode(); }

    public int getPrimaryColor() { return getThemeColor(); }

    public int getMainColor() { return getThemeColor(); }

    public int getColor() { return getThemeColor(); }

    public int getSelectedTextColor() { return getThemeColor(); }

    public int getHighlightColor() { return getThemeColor(); }

    public int getIconColor() { return getTextColor(); }

    public int getPrimaryTextColor() { return getTextColor(); }

    public int getNormalTextColor() { return getTextColor(); }

    public int getBaseColor() { return getTextColor(); }

    public int getSecondaryTextColor() { return getExtraTextColor(); }

    public int getSecondaryColor() { return getExtraTextColor(); }

    public int getExtraColor() { return getExtraTextColor(); }

    public int getHintColor() { return getDisableTextColor(); }

    public int getPressedColor() { return getAccentColor(); }

    public int getRippleColor() { return getAccentColor(); }

    public int getDialogPressedColor() { return getAccentColor(); }

    public int getBgColor() { return getBackgroundColor(); }
}
