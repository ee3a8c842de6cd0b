package util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;

/**
 * Facts about the device's screen.
 */
public class DeviceUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The longer (longSide) or shorter side of the screen, in pixels.
     */
    public static int getDisplayWidth(Context context, boolean longSide) {
        int w = getScreenWidth(context);
        int h = getScreenHeight(context);
        return longSide ? Math.max(w, h) : Math.min(w, h);
    }

    /**
     * The shorter side of the screen, in pixels.
     */
    public static int getScreenSize(Context context) {
        return getDisplayWidth(context, false);
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isPortrait(Context context) {
        return !isLandscape(context);
    }

    /**
     * A tablet: the shorter side is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * A large or extra-large screen by the system's size class.
     */
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The colorPrimary of the context's theme (0 when the theme sets none).
     */
    public static int getThemeColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
