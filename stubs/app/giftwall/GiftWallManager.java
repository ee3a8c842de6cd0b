/*
 * Stand-in for the gift-wall SDK (the "hot apps" promotion wall of the side menu). The SDK and its
 * server are not available: the wall has no entries and opening it shows nothing.
 */
package app.giftwall;

import android.content.Context;

import app.gift.GiftData;

public class GiftWallManager {
    private static final GiftWallManager INSTANCE = new GiftWallManager();

    public static GiftWallManager getInstance() {
        return INSTANCE;
    }

    private final GiftData wall = new GiftData();

    /** The wall's entries. */
    public GiftData getWall() {
        return wall;
    }

    /** Opens the wall; without the SDK there is no wall to open. */
    public void open(Context context) {
    }

    /** The wall's data never changes here, so listeners are not kept. */
    public void addListener(GiftData.OnDataChangedListener listener) {
    }

    public void removeListener(GiftData.OnDataChangedListener listener) {
    }

    /** Opens the hot-apps page; there is none without the SDK. */
    public void openHotApp(Context context) {
        open(context);
    }

    /** Number of new entries for the badge: the wall has none. */
    public int getCount() {
        return 0;
    }
}
