package util;

import android.os.SystemClock;

/**
 * Drops a second click that comes too soon after the last accepted one (double taps that would
 * open a screen or a dialog twice).
 */
public class ClickGuard {
    /** Minimum time between two accepted clicks, in milliseconds. */
    public static final long MIN_INTERVAL = 500;
    private static long lastClickTime = Long.MIN_VALUE / 2;

    /**
     * True (and remembered) when the last accepted click is at least MIN_INTERVAL ago.
     */
    public static synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean allowClick() {
        return canClick();
    }

    public static boolean isClickAllowed() {
        return canClick();
    }

    public static boolean check() {
        return canClick();
    }

    public static boolean isAllowed() {
        return canClick();
    }

    public static boolean isValidClick() {
        return canClick();
    }
}
