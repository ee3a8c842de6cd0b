package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import util.ActivityLauncher;

/**
 * App start-up registration and starting/ending screens.
 */
public class AndroidUtil {
    private static int appKey;

    /**
     * Makes the application known to AppManager and the ActivityTracker; key is the app's
     * identifying number, kept for the library.
     */
    public static void init(Application app, int key) {
        appKey = key;
        AppManager.getInstance().attach(app);
        ActivityTracker.getInstance().init(app, null);
    }

    public static int getAppKey() {
        return appKey;
    }

    /**
     * Opens the screen of the given class.
     */
    public static void start(Context context, Class<? extends Activity> activityClass) {
        ActivityLauncher.start(context, new Intent(context, activityClass));
    }

    /**
     * Closes the screen, unless it is already closing.
     */
    public static void end(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
