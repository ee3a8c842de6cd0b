package app.shortcut;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * Whether the launcher can pin a home-screen shortcut for a list.
 */
public class ShortcutSupport {

    public static boolean isPinSupported(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public static boolean isSupported(Context context) {
        return isPinSupported(context);
    }
}
