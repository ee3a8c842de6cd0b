package com.lb.library;

import android.app.Application;
import android.content.Context;

/**
 * Holds the running Application for code that has no Context of its own.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private Application application;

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
}
