package com.prisario.video.activity.base;

import android.os.Bundle;

import com.prisario.music.activity.base.BaseActivity;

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

    /** Whether loadData runs right after the screen is created; screens that load later say false. */
    protected boolean isLoadDataOnCreate() {
        return true;
    }
}
