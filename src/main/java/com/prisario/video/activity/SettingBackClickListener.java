package com.prisario.video.activity;

import android.app.Activity;
import android.view.View;

import com.lb.library.AndroidUtil;

/** The settings screen's toolbar back arrow: closes the screen. */
class SettingBackClickListener implements View.OnClickListener {
    private final Activity activity;

    SettingBackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AndroidUtil.end(activity);
    }
}
