package util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar spacers and system bar colours/icons for screens drawn behind the status bar.
 */
public class StatusBarUtil {

    /**
     * The status bar's height in pixels (0 when the system does not say).
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Gives the spacer view the status bar's height, so the content below starts under the bar.
     */
    public static void fitStatusBar(View space) {
        if (space == null) {
            return;
        }
        int height = getStatusBarHeight(space.getContext());
        ViewGroup.LayoutParams params = space.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        space.setLayoutParams(params);
    }

    public static void fitStatusBarHeight(View space) {
        fitStatusBar(space);
    }

    public static void fitStatusBarSpace(View space) {
        fitStatusBar(space);
    }

    public static void applyStatusBarHeight(View space) {
        fitStatusBar(space);
    }

    public static void applyStatusBarSpace(View space) {
        fitStatusBar(space);
    }

    public static void adjustStatusBarSpace(View space) {
        fitStatusBar(space);
    }

    public static void setupStatusBarSpace(View space) {
        fitStatusBar(space);
    }

    public static void setupSpace(View space) {
        fitStatusBar(space);
    }

    public static void setStatusBarSpace(View space) {
        fitStatusBar(space);
    }

    public static void setStatusBarPadding(View space) {
        fitStatusBar(space);
    }

    public static void setPadding(View space) {
        fitStatusBar(space);
    }

    /**
     * Colours the status and navigation bars and picks dark icons on light bars. When not fitting
     * system windows the content is laid out behind the status bar.
     */
    public static void setupSystemBars(Window window, int statusBarColor, int navigationBarColor,
                                       boolean lightStatusBar, boolean lightNavigationBar, boolean fitSystemWindow) {
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (fitSystemWindow) {
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        flags = lightStatusBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        flags = lightNavigationBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Status bar of the given colour (transparent: 0), navigation bar of navigationBarColor.
     */
    public static void setStatusBar(Activity activity, boolean fitSystemWindow, int statusBarColor,
                                    boolean lightStatusBar, boolean lightNavigationBar, int navigationBarColor) {
        setupSystemBars(activity.getWindow(), statusBarColor, navigationBarColor, lightStatusBar, lightNavigationBar, fitSystemWindow);
    }

    public static void setSystemBarStyle(Activity activity, boolean fitSystemWindow, int color,
                                         boolean lightStatusBar, boolean lightNavigationBar) {
        setupSystemBars(activity.getWindow(), color, activity.getWindow().getNavigationBarColor(), lightStatusBar, lightNavigationBar, fitSystemWindow);
    }

    public static void setBarStyle(Activity activity, boolean lightStatusBar, int statusBarColor,
                                   boolean lightNavigationBar, int navigationBarColor) {
        setupSystemBars(activity.getWindow(), statusBarColor, navigationBarColor, lightStatusBar, lightNavigationBar, false);
    }

    /**
     * Dark status bar icons when light, else light icons; colours stay.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static void setStatusBarStyle(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    public static void applyStatusBarStyle(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    /**
     * Transparent status bar with the content behind it.
     */
    public static void setTranslucent(Activity activity, boolean lightStatusBar, boolean lightNavigationBar) {
        Window window = activity.getWindow();
        setupSystemBars(window, Color.TRANSPARENT, window.getNavigationBarColor(), lightStatusBar, lightNavigationBar, false);
    }

    /**
     * Transparent status bar with the content behind it; with navigationBar also a transparent
     * navigation bar with the content behind it. Bar icon colours stay as they are.
     */
    public static void setTranslucent(Activity activity, boolean navigationBar) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        boolean lightStatusBar = (flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
        boolean lightNavigationBar = (flags & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0;
        int navigationBarColor = navigationBar ? Color.TRANSPARENT : window.getNavigationBarColor();
        setupSystemBars(window, Color.TRANSPARENT, navigationBarColor, lightStatusBar, lightNavigationBar, false);
        if (navigationBar) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    /**
     * Hides the status bar (full screen).
     */
    public static void hideStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
