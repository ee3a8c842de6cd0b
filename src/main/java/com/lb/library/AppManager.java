package com.lb.library;

import android.app.Application;
import android.content.Context;

/**
 * Holds the running Application for code that has no Context of its own.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private Application application;
    private boolean initialized;

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void attach(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    /**
     * True once the app's one-time start-up has run in this process.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Closes every screen of the app; the next start runs the start-up again.
     */
    public void exit() {
        ActivityTracker.getInstance().finishAll();
        initialized = false;
    }
}
