package util;

import android.os.Build;

/**
 * Checks of what the running Android version allows.
 */
public class FeatureUtils {

    /**
     * From Android 10 (Q) an app may not start an activity from the background, so the
     * lock-screen player (started when the screen turns off) is off unless the user turns it on.
     */
    public static boolean isLockScreenDisabledByDefault() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * From Android 13 (T) showing notifications needs the POST_NOTIFICATIONS permission.
     */
    public static boolean needsPermissionCheck() {
        return Build.VERSION.SDK_INT >= 33;
    }

    /**
     * The old, custom-layout notification: Android 12 (S) and later restrict custom layouts, so it
     * is offered only before.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    }

    public static boolean isAtLeastS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Playback speed (PlaybackParams) exists from Android 6 (M).
     */
    public static boolean isSpeedSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
