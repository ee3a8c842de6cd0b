package ads;

import android.app.Activity;
import android.content.Context;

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

    /** The SDK would count a user action toward showing an interstitial ad; none is shown here. */
    public void recordClick(Context context) {
    }
}
