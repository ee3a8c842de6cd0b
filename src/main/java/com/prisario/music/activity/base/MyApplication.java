package com.prisario.music.activity.base;

import android.app.Application;

import com.lb.library.AppManager;

import lock.LockState;

/**
 * The app's Application (named in the manifest). It makes itself known to AppManager before any
 * other code runs, so settings, themes and helpers without a Context of their own can reach it.
 * The rest of the start-up runs from the first screen (BMusicActivity.initApplication).
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager.getInstance().attach(this);
        registerActivityLifecycleCallbacks(LockState.getInstance());
    }
}
