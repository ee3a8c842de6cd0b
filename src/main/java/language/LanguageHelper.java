package language;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;
import java.util.WeakHashMap;

/**
 * Applies the app's language ({@link LanguageManager#getLocale()}) to the screens: the base
 * context of each activity is wrapped with it, and a screen whose language no longer matches
 * (the user picked another one while it was in the background) is recreated when it resumes.
 */
public class LanguageHelper {
    /** The locale each living activity was created with. */
    private static final WeakHashMap<Activity, Locale> activityLocales = new WeakHashMap<>();

    /** For attachBaseContext: a context whose resources use the app's locale. */
    public static Context wrapContext(Context base) {
        if (base == null || !LanguageManager.needsOverride(base.getResources().getConfiguration())) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        applyLocale(configuration, LanguageManager.getLocale());
        return base.createConfigurationContext(configuration);
    }

    /**
     * Runs before the screen's layout is created. The locale provider may have been set only now
     * (by the first screen's start-up), so the screen's resources are brought to the app's
     * locale here too. The locale is remembered for onActivityResume.
     */
    @SuppressWarnings("deprecation")
    public static void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        Resources resources = activity.getResources();
        Locale locale = LanguageManager.getLocale();
        if (!locale.equals(LanguageManager.getLocale(resources.getConfiguration()))
                && LanguageManager.needsOverride(resources.getConfiguration())) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            applyLocale(configuration, locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        activityLocales.put(activity, LanguageManager.getLocale(resources.getConfiguration()));
    }

    /** Recreates the screen when the app's language changed since it was created. */
    public static void onActivityResume(Activity activity) {
        Locale created = activityLocales.get(activity);
        Locale current = LanguageManager.getLocale();
        if (created != null && !created.equals(current) && !activity.isFinishing()) {
            activityLocales.put(activity, current);
            activity.recreate();
        }
    }

    public static void onActivityDestroy(Activity activity) {
        activityLocales.remove(activity);
    }

    /**
     * A system configuration change (rotation, system language) would bring back the system
     * locale; the returned copy keeps the app's locale.
     */
    public static Configuration updateConfiguration(Context context, Configuration newConfig) {
        if (newConfig == null || !LanguageManager.needsOverride(newConfig)) {
            return newConfig;
        }
        Configuration configuration = new Configuration(newConfig);
        applyLocale(configuration, LanguageManager.getLocale());
        return configuration;
    }

    private static void applyLocale(Configuration configuration, Locale locale) {
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
    }
}
