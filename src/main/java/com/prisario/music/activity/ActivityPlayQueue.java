/*
 * Opens the play queue screen. start() records the launching activity's class name in the intent.
 * On first creation initView puts the queue list fragment in the main container and a queue
 * control fragment, given that class name, in the banner container. The status bar takes the
 * skin's primary colour.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.music.ui.QueueControlFragment;
import app.music.ui.QueueFragment;

import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;

import util.ActivityLauncher;

public class ActivityPlayQueue extends BaseActivity {

    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, ActivityPlayQueue.class);
        intent.putExtra("from_class", activity.getClass().getName());
        ActivityLauncher.start(activity, intent);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // After recreation the fragment manager restores both fragments itself, so replacing them
        // again would rebuild them and lose their state.
        if (savedInstanceState == null) {
            String fromClass = getIntent().getStringExtra("from_class");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, QueueFragment.newInstance(), QueueFragment.class.getName())
                    .replace(R.id.main_fragment_banner, QueueControlFragment.newInstance(fromClass), QueueControlFragment.class.getName())
                    .commit();
        }
        onViewsInitialized();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_queue_list;
    }

    @Override
    protected int getStatusBarColor(SkinAttributes skinAttributes) {
        return skinAttributes.getPrimaryColor();
    }
}
