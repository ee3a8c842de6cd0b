package util;

import android.util.Log;

/**
 * Debug switches and logging of caught errors.
 */
public class DebugConfig {
    public static final boolean DEBUG = false;
    /** The online config lists are read from their test locations. */
    public static final boolean TEST_CONFIG = false;
    /** Downloads come from the test server. */
    public static final boolean TEST_SERVER = false;
    /** Debug logging and checks; set once at start-up from the build's DEBUG. */
    public static boolean debug = DEBUG;
    public static final boolean enabled = DEBUG;
    public static final boolean LOG_ENABLED = DEBUG;

    public static void logError(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void log(String tag, Throwable e) {
        logError(tag, e);
    }

    public static void logException(String tag, Throwable e) {
        logError(tag, e);
    }
}
