/*
 * Stand-in for the app-wall SDK's entry point as the video screens use it (the gift button with
 * its count badge). It is the same wall as app.giftwall.GiftWallManager: no entries, nothing to
 * open, and a count that never changes, so count listeners are not kept.
 */
package com.prisario.appwall;

import android.content.Context;

import com.prisario.appwall.listener.OnAppWallCountListener;

import app.giftwall.GiftWallManager;

public class AppWallManager {
    private static final AppWallManager INSTANCE = new AppWallManager();

    public static AppWallManager getInstance() {
        return INSTANCE;
    }

    /** Number of new entries for the badge. */
    public int getCount() {
        return GiftWallManager.getInstance().getCount();
    }

    public void openAppWall(Context context) {
        GiftWallManager.getInstance().open(context);
    }

    public void addListener(OnAppWallCountListener listener) {
    }

    public void removeListener(OnAppWallCountListener listener) {
    }
}
