package settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import language.LanguageHelper;

/**
 * Keeps the application context in the app's language. A configuration change (rotation, a new
 * system language) resets the application's resources to the system locale; text taken from the
 * application context (notification, widgets, toasts) would then switch language.
 */
public class ConfigHelper {

    /** Brings the application context's resources back to the app's locale. */
    @SuppressWarnings("deprecation")
    public static void update(Context context) {
        if (context == null) {
            return;
        }
        Resources resources = context.getApplicationContext().getResources();
        Configuration current = resources.getConfiguration();
        Configuration wanted = LanguageHelper.updateConfiguration(context, current);
        if (wanted != current && !wanted.equals(current)) {
            resources.updateConfiguration(wanted, resources.getDisplayMetrics());
        }
    }
}
