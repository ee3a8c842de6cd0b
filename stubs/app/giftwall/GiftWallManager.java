/*
 * Stand-in for the gift-wall SDK (the "hot apps" promotion wall of the side menu). The SDK and its
 * server are not available: the wall has no entries and opening it shows nothing.
 */
package app.giftwall;

import android.content.Context;

public class GiftWallManager {
    private static final GiftWallManager INSTANCE = new GiftWallManager();

    public static GiftWallManager getInstance() {
        return INSTANCE;
    }

    /** Opens the wall; without the SDK there is no wall to open. */
    public void open(Context context) {
    }
}
