package language;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Knows which locale the app shows. The app sets a {@link LocaleProvider} at start-up (it reads
 * the language chosen in the settings); without one the system locale is used.
 */
public class LanguageManager {

    /** Supplies the app's locale. */
    public interface LocaleProvider {
        /**
         * True to apply the locale even when it equals the system locale, so later system
         * changes do not show through.
         */
        boolean isForced();

        Locale getLocale();
    }

    private static LocaleProvider localeProvider;

    public static void setLocaleProvider(LocaleProvider provider) {
        localeProvider = provider;
    }

    public static LocaleProvider getLocaleProvider() {
        return localeProvider;
    }

    /** The locale the app should show now; the system locale when no provider is set. */
    public static Locale getLocale() {
        Locale locale = localeProvider == null ? null : localeProvider.getLocale();
        return locale == null ? getSystemLocale() : locale;
    }

    /** True when the app's locale must be applied over the configuration given. */
    public static boolean needsOverride(Configuration configuration) {
        Locale locale = getLocale();
        if (localeProvider != null && localeProvider.isForced()) {
            return !locale.equals(getLocale(configuration));
        }
        return !locale.equals(getSystemLocale()) && !locale.equals(getLocale(configuration));
    }

    /** The device's locale, unaffected by the app's own choice. */
    public static Locale getSystemLocale() {
        return getLocale(Resources.getSystem().getConfiguration());
    }

    public static Locale getLocale(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!configuration.getLocales().isEmpty()) {
                return configuration.getLocales().get(0);
            }
            return Locale.getDefault();
        }
        return configuration.locale;
    }
}
