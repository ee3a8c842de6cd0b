/*
 * Shows the songs of one MusicSet passed through the launch intent. It fills the main container
 * with a playlist or album fragment and puts two control fragments in banner containers, all
 * within a sliding-up panel. PanelSlideAdapter tracks the panel's slide offset, which sets the
 * status bar color. Back collapses the panel before leaving the screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.panel.PanelSlideAdapter;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import free.mediaplayer.mp3.audio.music.R;

import app.billing.UiHelper;

import helper.LayoutHelper;
import app.dialog.builder.MusicShareHelper;

import app.music.ui.AlbumMusicFragment;
import app.music.ui.BottomControlFragment;
import app.music.ui.MainControlFragment2;
import app.music.ui.PlaylistFragment;


import skin.SkinAttributes;

import base.BaseFragment;

public class ActivityAlbumMusic extends BaseActivity {

    private PanelSlideAdapter panelController;
    private SlidingUpPanelLayout slidingPanel;

    /**
     * The MusicSet travels under "KEY_MUSIC_SET", the same key initView reads.
     */
    public static void start(Context context, MusicSet musicSet) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        LayoutHelper.adjustFragmentContainer(contentView, R.id.main_fragment_container);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.main_sliding_up_panel);
        panelController = new PanelSlideAdapter(contentView, slidingPanel);
        slidingPanel.addPanelSlideListener(panelController);
        // Fragments are added only on first creation; after recreation the fragment manager
        // restores them.
        if (savedInstanceState == null) {
            MusicSet musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
            // Without a MusicSet there is nothing to show, so the activity closes at once.
            if (musicSet == null) {
                finish();
                return;
            }
            // MusicShareHelper.isPlaylist chooses between a playlist view and an album view of the
            // same set.
            BaseFragment baseFragment = MusicShareHelper.isPlaylist(musicSet) ? PlaylistFragment.newInstance(musicSet)
                    : AlbumMusicFragment.newInstance(musicSet);
            // Each fragment is tagged with its class name so it can be looked up later by that
            // tag.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, baseFragment, baseFragment.getClass().getName()).replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(), MainControlFragment2.class.getName()).replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getName()).commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_music;
    }

    @Override
    public void onBackPressed() {
        // collapsePanel returning true means the back press was used to collapse the panel.
        if (slidingPanel.collapsePanel()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected int getStatusBarColor(SkinAttributes skinAttributes) {
        // Before initView creates the controller, offset 0 is used for the blend.
        return UiHelper.getBlendedColor(panelController != null ? panelController.getSlideOffset() : 0);
    }
}
