/*
 * Hosts the search screen: a search fragment in the main container and two playback control
 * fragments in the banners of a sliding-up panel. The fragments are added only when there is no
 * saved state, because the fragment manager restores them itself after recreation. Back first
 * tries to collapse the panel and leaves only when collapsePanel returns false.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.panel.PanelSlideAdapter;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;

import app.music.ui.BottomControlFragment;
import app.music.ui.MainControlFragment2;
import app.music.ui.SearchFragment;

/**
 * Search activity hosting a SearchFragment with a bottom control panel.
 */
public class ActivitySearch extends BaseActivity {

    private SlidingUpPanelLayout slidingPanel;

    public static void start(Context context) {
        AndroidUtil.start(context, ActivitySearch.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelSlideAdapter(slidingPanel));
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_fragment_container,
                            SearchFragment.newInstance(),
                            SearchFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner,
                            MainControlFragment2.newInstance(),
                            MainControlFragment2.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2,
                            BottomControlFragment.newInstance(),
                            BottomControlFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected int getStatusBarColor(SkinAttributes skinAttributes) {
        // The status bar takes the skin's primary color instead of the inherited choice.
        return skinAttributes.getPrimaryColor();
    }

    @Override
    public void onBackPressed() {
        if (!slidingPanel.collapsePanel()) {
            super.onBackPressed();
        }
    }
}
