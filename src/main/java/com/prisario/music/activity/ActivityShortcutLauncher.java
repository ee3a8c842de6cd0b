/*
 * Entry point for launcher shortcuts. The shuffle and play actions start playback and finish
 * without showing any screen. Other intents open a search, recently added, playlist or album
 * fragment inside a layout with a sliding control panel. Actions are checked both in onPreCreate,
 * for a fresh launch, and in handleIntent, which also serves intents arriving through onNewIntent.
 * A music set whose existence check comes back false makes the activity show a toast and finish.
 * The status bar colour follows the panel's slide offset.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.panel.PanelSlideAdapter;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.audio.AudioController;

import free.mediaplayer.mp3.audio.music.R;

import app.billing.UiHelper;

import app.dialog.builder.BackupTextFormatter;
import helper.LayoutHelper;
import app.dialog.builder.MusicShareHelper;
import app.dialog.builder.PermissionHelper;

import app.music.ui.AlbumMusicFragment;
import app.music.ui.BottomControlFragment;
import app.music.ui.MainControlFragment2;
import app.music.ui.PlaylistFragment;
import app.music.ui.SearchFragment;

import data.MusicDataManager;


import skin.SkinAttributes;

import base.BaseFragment;

import util.StatusBarUtil;
import util.ToastUtil;

import app.theme.ThemeManager;


public class ActivityShortcutLauncher extends BaseActivity {
    private SlidingUpPanelLayout slidingPanelLayout;
    private PanelSlideAdapter panelController;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortcut_launcher;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        String action = getIntent().getAction();
        // Handled before the layout is built. Returns true after finishing for these two actions;
        // otherwise the base class decides.
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            AudioController.getInstance().playMusicSet(BackupTextFormatter.getAllMusicSet(this), null);
            finish();
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            AudioController.getInstance().play();
            finish();
        } else {
            return super.onPreCreate(savedInstanceState);
        }
        return true;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        LayoutHelper.setupContainer(rootView, R.id.main_fragment_container);
        StatusBarUtil.applyStatusBarStyle(this, ThemeManager.getInstance().getCurrentTheme().isLightStatusBar());
        slidingPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.main_sliding_up_panel);
        panelController = new PanelSlideAdapter(rootView, slidingPanelLayout);
        slidingPanelLayout.addPanelSlideListener(panelController);
        // On recreation the fragment manager restores the fragments. The intent and the control
        // fragments are therefore processed only on first creation.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName()).replace(R.id.main_fragment_banner_2,
                    BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        BaseFragment fragment;
        String action = intent.getAction();
        // Repeats the onPreCreate actions for intents delivered to a running instance through
        // onNewIntent.
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            AudioController.getInstance().playMusicSet(BackupTextFormatter.getAllMusicSet(this), null);
            finish();
            return;
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            AudioController.getInstance().play();
            finish();
            return;
        } else if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
            fragment = SearchFragment.newInstance();
        } else if ("com.prisario.music.ACTION_RECENT_ADDED".equals(action)) {
            fragment = AlbumMusicFragment.newInstance(BackupTextFormatter.getRecentlyAddedSet(this));
        } else {
            // Extras written by startShortcut. Only type "music_set" is parsed; any other or
            // missing type opens the recently added set.
            String type = intent.getStringExtra("extra_type");
            String data = intent.getStringExtra("extra_data");
            MusicSet set = null;
            if ("music_set".equals(type)) {
                set = BackupTextFormatter.parseMusicSet(data);
                // Only sets with an id above 1 are loaded for the existence check.
                if (set.getId() > 1) {
                    loadDataFor(set);
                }
            }
            if (set == null) {
                set = BackupTextFormatter.getRecentlyAddedSet(this);
            }
            // Playlists get PlaylistFragment. Any other set, including the recently added
            // fallback, opens AlbumMusicFragment.
            if (MusicShareHelper.isPlaylist(set)) {
                fragment = PlaylistFragment.newInstance(set);
            } else {
                fragment = AlbumMusicFragment.newInstance(set);
            }
        }
        // Replaces the container contents with no back stack entry and no animation.
        showFragment(fragment, false, false);
    }

    @Override
    protected Object createDefaultItem(Object item) {
        if (item instanceof MusicSet) {
            // For a MusicSet, the value is whether the set still exists in MusicDataManager.
            return MusicDataManager.getInstance().checkMusicSetExists((MusicSet) item);
        }
        return super.createDefaultItem(item);
    }

    @Override
    protected void onTabChanged(Object old, Object now) {
        if (old instanceof MusicSet) {
            // A false existence value paired with a MusicSet means the set is gone, so the screen
            // closes with a toast before the base handling runs.
            if (now instanceof Boolean && !(Boolean) now) {
                ToastUtil.show(this, R.string.playlist_not_exit);
                finish();
            }
        }
        super.onTabChanged(old, now);
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean isAdd,
                             boolean toRight) {
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // With toRight, new fragments slide in from the right, and the reverse animation plays
        // when they are popped.
        if (toRight) {
            transaction.setCustomAnimations(R.anim.right_in,
                    R.anim.left_out, R.anim.left_in,
                    R.anim.right_out);
        }
        // Adding hides the current fragment and pushes the transaction onto the back stack, so
        // back returns to it. Replacing discards the current fragment without a back stack entry.
        if (isAdd) {
            Fragment show = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (show != null) {
                transaction.hide(show);
            }
            transaction.add(R.id.main_fragment_container, fragment,
                    tag);
        } else {
            transaction.replace(R.id.main_fragment_container, fragment,
                    tag);
        }
        if (isAdd) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        PermissionHelper.markFragmentChanged(true);
    }

    @Override
    protected int getStatusBarColor(SkinAttributes attributes) {
        // Uses offset 0 while the panel controller does not exist yet.
        return UiHelper.getBlendedColor(panelController != null ? panelController.getSlideOffset() : 0.0F);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel. Normal back handling runs only when
        // collapsePanel returns false.
        if (slidingPanelLayout.collapsePanel()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Type and data go into the extras that handleIntent reads when the intent action matches none
     * of the named actions.
     */
    public static void startShortcut(Context context, String type, String data) {
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }
}
