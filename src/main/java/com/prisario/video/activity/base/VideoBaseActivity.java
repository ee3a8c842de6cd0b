package com.prisario.video.activity.base;

import android.os.Bundle;

import com.prisario.music.activity.base.BaseActivity;

import base.BaseFragment;
import bus.EventBus;

/**
 * Base of the video screens. They share the music screens' hooks; in addition a video screen loads
 * its data (loadData) as soon as it is created, unless isLoadDataOnCreate says otherwise.
 */
public abstract class VideoBaseActivity extends BaseActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (rootView != null && isLoadDataOnCreate()) {
            loadData();
        }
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

    /** Whether loadData runs right after the screen is created; screens that load later say false. */
    protected boolean isLoadDataOnCreate() {
        return true;
    }
}
