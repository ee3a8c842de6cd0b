package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.panel.PanelSlideAdapter;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.audio.MusicUtil;
import app.billing.UiHelper;
import app.dialog.builder.MusicPreferences;
import app.music.ui.GuideFragment;
import app.music.ui.MainFragment;
import app.music.ui.MoreFragment;

import free.mediaplayer.mp3.audio.music.R;

/**
 * The launcher. The library tabs (MainFragment) sit under a drawer holding the side menu
 * (MoreFragment); the mini player at the bottom slides up into the expanded player panel. Back
 * collapses the panel first, then closes the drawer, and only then leaves.
 */
public class MainActivity extends BaseActivity {
    private DrawerLayout drawerLayout;
    private SlidingUpPanelLayout slidingPanel;
    private CustomFloatingActionButton playButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Set before the fragments are committed: MoreFragment asks for the drawer in its view setup.
        drawerLayout = findViewById(R.id.drawer_layout);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelSlideAdapter(slidingPanel));
        playButton = findViewById(R.id.main_float_button);
        // After recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, MainFragment.newInstance(), MainFragment.class.getSimpleName())
                    .replace(R.id.main_menu_container, new MoreFragment(), MoreFragment.class.getSimpleName())
                    .commit();
            UiHelper.showMusicFragments(this, R.id.main_fragment_banner, R.id.main_fragment_banner_2);
        }
        // The first start fills the library; without storage access the scan waits for the grant
        // (BMusicActivity rescans when the pending flag is set).
        MusicPreferences prefs = MusicPreferences.getInstance();
        if (prefs.isFirstStart()) {
            prefs.setFirstStart(false);
            if (hasStoragePermission()) {
                MusicUtil.rescan(true);
            } else {
                prefs.setRescanPending(true);
            }
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /** The playlists tab: its drag-to-sort hint is shown over everything once. */
    public void onTabFourSelected() {
        MusicPreferences prefs = MusicPreferences.getInstance();
        if (prefs.isGideShown(4)) {
            prefs.setGideShown(4, false);
            // On the back stack, so its button (which presses back) removes it again.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_guide_container, new GuideFragment(), GuideFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();
        }
    }

    /** The play-all button follows the list of the tab now shown. */
    @Override
    public void onTabSwitched() {
        super.onTabSwitched();
        MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.onLocationChanged(playButton, null);
        }
    }

    @Override
    public void onBackPressed() {
        if (slidingPanel.collapsePanel()) {
            return;
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }
}
