package app.base;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

import com.prisario.music.activity.base.BaseActivity;

import app.core.BaseDialogFragment;
import skin.SkinAttributes;
import skin.SkinManager;

/**
 * A dialog in the middle of the screen on the skin's dialog background. Subclasses create their
 * view in onCreateView; the width is a share of the screen (getWidthRatio).
 */
public abstract class BaseDialog2 extends BaseDialogFragment<BaseActivity> {

    /** Share of the screen's short side the dialog takes. */
    protected float getWidthRatio() {
        return 0.85f;
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        int shortSideDp = Math.min(configuration.screenWidthDp, configuration.screenHeightDp);
        return (int) (shortSideDp * getResources().getDisplayMetrics().density * getWidthRatio());
    }

    /** Whether the skin is dark; kept up to date on theme changes. */
    protected boolean darkMode = SkinManager.getInstance().getCurrentSkin().isDark();

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        super.onThemeChanged(skinAttributes);
        darkMode = skinAttributes.isDark();
        updateSquareSize(darkMode);
    }

    /** Hook for dialogs whose header image is sized by the dark mode. */
    protected void updateSquareSize(boolean dark) {
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        return SkinManager.getInstance().getCurrentSkin().getDialogBackground();
    }
}
