package preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.AppManager;

/**
 * Supplies the SharedPreferences file behind a {@link Preferences}. Without a name it is the
 * application's default file ("<package>_preferences"); with a name it is that file. The file is
 * opened when used, so an instance may be created before the Application is attached.
 */
public class DefaultPreferenceProvider {
    private final String name;

    /** The application's default preferences file. */
    public DefaultPreferenceProvider() {
        this(null);
    }

    /** The preferences file of the given name; null means the default file. */
    public DefaultPreferenceProvider(String name) {
        this.name = name;
    }

    /** Looked up on each call (the system keeps one instance per file), so it follows the attached Application. */
    public SharedPreferences getSharedPreferences() {
        Context context = AppManager.getInstance().getContext();
        if (context == null) {
            throw new IllegalStateException("AppManager has no Application attached yet");
        }
        String fileName = name != null ? name : context.getPackageName() + "_preferences";
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
