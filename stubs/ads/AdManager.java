package ads;

import android.app.Activity;

/**
 * Stand-in for the advertising SDK's manager, which cannot be had here. The app initialises it
 * once from the first screen; this stand-in loads no ads.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** The SDK would start loading its ads here (preload: fetch the first ones at once). */
    public void init(Activity activity, boolean preload) {
    }
}
