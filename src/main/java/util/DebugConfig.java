package util;

import android.util.Log;

/**
 * Debug switches and logging of caught errors.
 */
public class DebugConfig {
    public static final boolean DEBUG = false;

    public static void logError(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
