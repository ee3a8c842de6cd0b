/*
 * Shows an OpenGL audio visualizer full screen and feeds it audio frames while the screen is in
 * the foreground. onResume resumes and resets the view, marks this class active in FrameDispatcher
 * and registers for frames. onPause undoes those steps, so frames only arrive between the two
 * calls. Each frame is passed on with the player's playing flag. Tapping the visualizer toggles
 * its type and saves it. Tapping the glvisualizer_full view closes the screen with a scale-out
 * animation.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.glvisualizer.OpenGLVisualizer;
import com.prisario.music.model.glvisualizer.GlVisualizerManager;
import com.lb.library.AndroidUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.MusicPreferences;

import audioeffect.FrameDispatcher;

import app.audio.AudioController;

import skin.SkinAttributes;

import util.ScreenUtils;

public class ActivityVisualizerFull extends BaseActivity implements View.OnClickListener, FrameDispatcher.FrameListener {
    public OpenGLVisualizer visualizer;

    public static void startVisualizer(Activity activity) {
        // The scale-in animation here pairs with the scale-out that finish plays.
        AndroidUtil.start(activity, ActivityVisualizerFull.class);
        activity.overridePendingTransition(R.anim.b_menu_scale_in, 0);
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        ScreenUtils.setFullScreen(this, true);
        visualizer = rootView.findViewById(R.id.glvisualizer);
        // The type is restored from the same preference that onClick saves after each toggle.
        visualizer.setType(MusicPreferences.getInstance().getGlVisualizer());
        visualizer.setOnClickListener(this);
        findViewById(R.id.glvisualizer_full).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visualizer_full;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.b_menu_scale_out);
    }

    @Override
    public void onActiveChanged(boolean active) {

    }

    @Override
    public void onWaveData(byte[] waveData) {

    }

    @Override
    public void onFrame(byte[] data) {
        visualizer.processFrame(AudioController.getInstance().isPlaying(), data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.glvisualizer_full) {
            finish();
        } else if (v.getId() == R.id.glvisualizer) {
            visualizer.toggle();
            MusicPreferences.getInstance().setGlVisualizer(visualizer.getType());
        }

    }

    @Override
    public void onDestroy() {
        // The shared visualizer manager is released before the base class teardown runs.
        GlVisualizerManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These steps reverse onResume in the opposite order: unregister, deactivate, then pause
        // the view.
        FrameDispatcher.unregister(this);
        FrameDispatcher.setActive(ActivityVisualizerFull.class.getSimpleName(), false);
        visualizer.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        visualizer.onResume();
        visualizer.reset();
        FrameDispatcher.setActive(ActivityVisualizerFull.class.getSimpleName(), true);
        FrameDispatcher.register(this);
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {

    }
}
