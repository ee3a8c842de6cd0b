package com.prisario.video.activity.base;

import android.os.Bundle;

import com.prisario.music.activity.base.BaseActivity;

import base.BaseFragment;
import bus.EventBus;

/**
 * Base of the video screens. They share the music screens' hooks; in addition a video screen loads
 * its data (loadData) as soon as it is created, unless isLoadDataOnCreate says otherwise or it
 * started loading itself.
 */
public abstract class VideoBaseActivity extends BaseActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (rootView != null && isLoadDataOnCreate() && !loadStarted) {
            loadData();
        }
    }

    /** Set once the screen starts loading; a screen that started in initView is not loaded again on create. */
    private boolean loadStarted;

    @Override
    protected void executeTask(Object param) {
        loadStarted = true;
        super.executeTask(param);
    }

    /** Video screens also take bus events in their @Subscribe methods. */
    @Override
    protected void registerListener() {
        super.registerListener();
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /** Puts fragment in the screen's main container in place of the current one, off the back stack. */
    public void switchFragment(BaseFragment fragment, boolean anim) {
        showFragment(fragment, false, anim);
    }

    /** Shows fragment in the screen's fragment container; isAdd puts it on the back stack. */
    public void showFragment(BaseFragment fragment, boolean isAdd) {
        showFragment(fragment, isAdd, false);
    }

    /** True between onResume and onPause. */
    protected boolean isResumed;

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    /** Whether loadData runs right after the screen is created; screens that load later say false. */
    protected boolean isLoadDataOnCreate() {
        return true;
    }
}
