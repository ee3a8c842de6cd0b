package com.prisario.music.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.audio.AudioController;

import db.TaskExecutor;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;
import skin.SkinManager;

import util.DeviceUtil;
import util.MainHandler;

/**
 * Base of the music screens. On top of BMusicActivity it applies the current skin once the views
 * exist, loads data off the main thread (loadData / executeTask, then onDataLoaded on the main
 * thread) and passes events to every open screen.
 */
public abstract class BaseActivity extends BMusicActivity {
    /** Raised for each executeTask; a result whose number is no longer current is dropped. */
    private int loadGeneration;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Screens that stopped in onPreCreate/initData have no views to colour.
        if (rootView != null) {
            onFullScreenChanged(shouldHideStatusBar());
            onThemeChanged(SkinManager.getInstance().getCurrentSkin());
            if (!shouldShowToolbar() && findViewById(R.id.toolbar) != null) {
                findViewById(R.id.toolbar).setVisibility(View.GONE);
            }
        }
    }

    /** Whether the screen shows without the status bar; kept by onFullScreenChanged. */
    protected boolean fullScreen;

    /** The screen went into or out of full screen; screens placing views by it override this. */
    protected void onFullScreenChanged(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /** False for full-screen screens: a toolbar in their layout is hidden. */
    protected boolean shouldShowToolbar() {
        return true;
    }

    /** The screen's views and fragments are in place: they are painted with the skin now. */
    protected void onViewsInitialized() {
        onThemeChanged(SkinManager.getInstance().getCurrentSkin());
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        super.onThemeChanged(skinAttributes);
        refreshStatusBarColor();
    }

    /** Repaints a translucent status bar with getStatusBarColor (e.g. as a panel slides). */
    public void refreshStatusBarColor() {
        if (isTranslucentStatusBar()) {
            getWindow().setStatusBarColor(getStatusBarColor(SkinManager.getInstance().getCurrentSkin()));
        }
    }

    /**
     * Colour drawn behind the status bar of a translucent screen for the skin; 0 (transparent)
     * lets the screen's own top show through.
     */
    protected int getStatusBarColor(SkinAttributes skinAttributes) {
        return 0;
    }

    /** Whether the screen is in landscape now; onOrientationChanged follows each change. */
    protected boolean isLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isLandscape = DeviceUtil.isLandscape(this);
        int style = getThemeStyle(app.theme.ThemeManager.getInstance().getCurrentSkin());
        if (style != 0) {
            setTheme(style);
        }
        super.onCreate(savedInstanceState);
        if (rootView != null) {
            initData();
        }
    }

    /** The window theme for the current skin; 0 keeps the manifest's. */
    protected int getThemeStyle(SkinAttributes skin) {
        return 0;
    }

    /** Fills the screen after initView, for screens that load into their views (the audio editor). */
    protected void initData() {
    }

    /** Whether the media keys drive the main player here; a screen playing its own sound says no. */
    protected boolean isFeatureEnabled() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // 85, 87, 88, 126, 127: the media keys that BMusicActivity passes to the main player
        if (!isFeatureEnabled() && (keyCode == 85 || keyCode == 87 || keyCode == 88 || keyCode == 126 || keyCode == 127)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = DeviceUtil.isLandscape(newConfig);
        if (landscape != isLandscape) {
            isLandscape = landscape;
            onOrientationChanged(landscape);
        }
    }

    /** The screen turned between portrait and landscape (isLandscape is already updated). */
    protected void onOrientationChanged(boolean landscape) {
    }

    /** Shows (true) or closes (false) the waiting dialog over the screen during background work. */
    protected void showLoading(boolean show) {
        if (show) {
            loading.LoadingDialog.show(this, getString(R.string.common_loading));
        } else {
            dialog.DialogHelper.dismissAll(this);
        }
    }

    /** Paints the screen's views with the current skin again (as after initView). */
    protected void refreshViews() {
        onViewsInitialized();
    }

    /** Whether the screen styles the system bars itself: not while the status bar is hidden. */
    protected boolean shouldApplySystemBars() {
        return !shouldHideStatusBar();
    }

    /** Dark system bar icons (light bars) on light skins. */
    protected boolean useLightSystemBars(SkinAttributes skinAttributes) {
        return skinAttributes != null && !skinAttributes.isDark();
    }

    /** Hands the screen's "locate the playing song" view to the list it shows; list screens override it. */
    public void updateLocationView() {
    }

    /**
     * Reloads the screen's data. The default loads without a parameter; subclasses build the
     * parameter they need and call executeTask.
     */
    protected void loadData() {
        executeTask(null);
    }

    /**
     * Runs loadData(param) on the background executor and hands its result to
     * onDataLoaded(param, result) on the main thread. Only the latest call is delivered, and
     * nothing is delivered once the screen is destroyed.
     */
    protected void executeTask(final Object param) {
        final int generation = ++loadGeneration;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(param);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loadGeneration && !isDestroyed()) {
                            onDataLoaded(param, result);
                        }
                    }
                });
            }
        });
    }

    /** Background part of executeTask; runs off the main thread. */
    protected Object loadData(Object param) {
        return createDefaultItem(param);
    }

    /** Main-thread part of executeTask, with the parameter and what loadData(param) returned. */
    protected void onDataLoaded(Object param, Object result) {
        onTabChanged(param, result);
    }

    /** Second names of executeTask, loadData(param) and onDataLoaded(param, result). */
    protected void loadDataFor(Object param) {
        executeTask(param);
    }

    protected Object createDefaultItem(Object item) {
        return null;
    }

    protected void onTabChanged(Object old, Object now) {
    }

    /** Shows a fragment over the screen (isAdd: on the back stack); screens with such pages override it. */
    public void showFragment(base.BaseFragment fragment, boolean isAdd, boolean anim) {
    }

    /**
     * Runs task on the main thread after the current work (for example after initView returns).
     * With onlyWhileAlive the task is dropped if the screen is destroyed before it runs.
     */
    public void postTask(final Runnable task, final boolean onlyWhileAlive) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!onlyWhileAlive || !isDestroyed()) {
                    task.run();
                }
            }
        });
    }

    /** True for a screen shown over the keyguard (the lock-screen player). */
    public boolean isLockScreenEnabled() {
        return false;
    }

    /** Sends event to every open screen and fragment through their onEvent. */
    public void post(Object event) {
        AudioController.getInstance().notifyListeners(event);
    }

    /**
     * The library switched to another tab: a keyboard left open by the previous tab's search or
     * rename field is closed.
     */
    public void onTabSwitched() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /** Toolbar overflow menus follow the skin: dark menus on dark skins, light ones otherwise. */
    protected int getPopupTheme() {
        SkinAttributes skin = SkinManager.getInstance().getCurrentSkin();
        return skin != null && skin.isDark()
                ? R.style.ThemeOverlay_AppCompat_Dark : R.style.ThemeOverlay_AppCompat_Light;
    }

    @Override
    protected void onDestroy() {
        // A load still running is not delivered any more.
        loadGeneration++;
        super.onDestroy();
    }
}
