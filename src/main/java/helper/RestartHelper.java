package helper;

import com.lb.library.AppManager;

import settings.ConfigHelper;

/**
 * Work for a screen that comes back to the front after it was stopped.
 */
public class RestartHelper {

    /**
     * The system language may have changed while the app was in the background; the application
     * context is brought back to the app's language before the screen shows again.
     */
    public static void onActivityRestart() {
        ConfigHelper.update(AppManager.getInstance().getContext());
    }
}
