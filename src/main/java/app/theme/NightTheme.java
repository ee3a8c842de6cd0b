/*
 * A fixed dark theme. A solid 0xff222222 color serves as both preview and background, the status
 * and navigation bars are not light, and dialogs and popups share the night popup drawable.
 */
package app.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import free.mediaplayer.mp3.audio.music.R;

import com.lb.library.AppManager;

import res.DialogDrawables;

public class NightTheme extends GradientColorTheme {

    @Override
    public Drawable getPreviewDrawable() {
        return new ColorDrawable(0xff222222);
    }

    @Override
    public Drawable createDrawable() {
        return new ColorDrawable(0xff222222);
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    @Override
    public boolean isDarkSelectable() {
        return true;
    }

    @Override
    public boolean isDarkFlag() {
        return true;
    }

    @Override
    public Drawable getDialogBackground() {
        return DialogDrawables.getDrawable(AppManager.getInstance().getApplication(), R.drawable.popup_bg_night);
    }

    /**
     * Every NightTheme instance equals every other one; the class holds no state of its own.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof NightTheme;
    }

    @Override
    public boolean isDarkColor() {
        return true;
    }

    @Override
    public int getType() {
        // ThemeManager stores and recognizes type 99 as night mode, both in key_theme_type and in
        // its theme_type_last handling.
        return 99;
    }

    @Override
    public Drawable getPopupBackground() {
        return DialogDrawables.getDrawable(AppManager.getInstance().getApplication(), R.drawable.popup_bg_night);
    }

    @Override
    public boolean isLightNavigationBar() {
        return false;
    }

	@Override
	public boolean isThumbnailMissing() {
		return false;
	}

	@Override
	public boolean isWhiteBackground() {
		return false;
	}
}
