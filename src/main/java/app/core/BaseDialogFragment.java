package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prisario.music.activity.base.BaseActivity;

import app.audio.AudioController;
import skin.SkinManager;

import listener.AudioListener;

import skin.SkinAttributes;
import skin.SkinAwareItem;

import util.StatusBarUtil;

/**
 * Base of the app's dialogs. It keeps the host screen in activity, lays the window out from the
 * size and style hooks when the dialog starts, paints the content with the current skin and, while
 * the view exists, receives AudioController's callbacks like a screen does.
 */
public abstract class BaseDialogFragment<T extends BaseActivity> extends DialogFragment
        implements AudioListener, SkinAwareItem {
    /** The host screen; set from onAttach. */
    public T activity;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (T) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AudioController.getInstance().addListener(this);
        onThemeChanged(SkinManager.getInstance().getCurrentSkin());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(createBackgroundDrawable());
        Configuration configuration = getResources().getConfiguration();
        WindowManager.LayoutParams params = window.getAttributes();
        if (isFullScreen()) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.width = getDialogWidth(configuration);
            params.height = getDialogHeight(configuration);
        }
        params.gravity = getGravity();
        params.dimAmount = getDimAmount();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        window.setSoftInputMode(getSoftInputMode());
        onSetupWindow(dialog, window);
    }

    /** Last step of the window set-up; the default colours the system bars of a full-screen dialog. */
    protected void onSetupWindow(Dialog dialog, Window window) {
        if (shouldSetupSystemBars()) {
            StatusBarUtil.setupSystemBars(window, getStatusBarColor(), getNavigationBarColor(),
                    isStatusBarLightMode(), isNavigationBarLightMode(), isFitSystemWindow());
        }
    }

    /** Whether the dialog covers the whole screen. */
    protected boolean isFullScreen() {
        return false;
    }

    /** Window width for the configuration; the default is 90% of the screen's short side. */
    protected int getDialogWidth(Configuration configuration) {
        int shortSideDp = Math.min(configuration.screenWidthDp, configuration.screenHeightDp);
        return (int) (shortSideDp * getResources().getDisplayMetrics().density * 0.9f);
    }

    protected int getDialogHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getGravity() {
        return android.view.Gravity.CENTER;
    }

    /** How much the screen behind is darkened, 0 to 1. */
    protected float getDimAmount() {
        return 0.5f;
    }

    /** WindowManager.LayoutParams.SOFT_INPUT_* flags for the dialog's window. */
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }

    /** The window background; transparent, as the content draws its own. */
    protected Drawable createBackgroundDrawable() {
        return new ColorDrawable(0);
    }

    protected boolean shouldSetupSystemBars() {
        return isFullScreen();
    }

    protected int getStatusBarColor() {
        return 0;
    }

    protected int getNavigationBarColor() {
        return 0;
    }

    protected boolean isStatusBarLightMode() {
        return SkinManager.getInstance().getCurrentSkin().isLightStatusBar();
    }

    protected boolean isNavigationBarLightMode() {
        return SkinManager.getInstance().getCurrentSkin().isLightNavigationBar();
    }

    protected boolean isFitSystemWindow() {
        return false;
    }

    /** Paints the dialog's tagged views; this dialog is asked first through applySkin. */
    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        View view = getView();
        if (view != null) {
            SkinManager.getInstance().applySkin(view, skinAttributes, this);
        }
    }

    @Override
    public boolean applySkin(SkinAttributes attributes, Object tag, View view) {
        return false;
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }
}
