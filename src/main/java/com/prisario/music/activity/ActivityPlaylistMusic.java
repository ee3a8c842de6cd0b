/*
 * Shows the songs of one MusicSet, passed in through the Intent extra "KEY_MUSIC_SET", with a
 * toolbar and a sliding control panel on top. initData reads the set before initView uses it to
 * set the title and menu and to place the three fragments: a MusicSetFragment2 for the list and
 * two playback control fragments. The toolbar, the location view and the panel are kept in fields
 * so that later callbacks can reach them. Renaming events keep the title in step with the set, and
 * the back key closes the panel before it leaves the screen.
 */
package com.prisario.music.activity;

import permission.PermissionUtil;
import util.FileNames;
import util.StatusBarUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelSlideAdapter;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.event.MusicSetChangedEvent;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;

import base.BaseFragment;

import app.music.ui.MainControlFragment2;
import app.music.ui.BottomControlFragment;
import app.music.ui.MusicSetFragment2;

import app.dialog.builder.BackupTextFormatter;
import helper.ToolbarUtil;
import util.ViewUtil;

public class ActivityPlaylistMusic extends BaseActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {
    private RecyclerLocationView locationView;
    private MusicSet musicSet;
    private SlidingUpPanelLayout slidingPanel;
    private Toolbar toolbar;

    /**
     * Puts the set into the Intent under the same key that initData reads back; MusicSet must
     * travel as a Parcelable for that read to work.
     */
    public static void start(Context context, MusicSet musicSet) {
        Intent intent = new Intent(context, ActivityPlaylistMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        context.startActivity(intent);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // A rename counts here if either its old or its new set equals the shown one. Only the
        // name is copied into the held set, and the title is rebuilt from it.
        if (event instanceof MusicSetChangedEvent) {
            MusicSetChangedEvent musicSetChangeEvent = (MusicSetChangedEvent) event;
            MusicSet oldSet = musicSetChangeEvent.getOldSet();
            MusicSet newSet = musicSetChangeEvent.getNewSet();
            if (!oldSet.equals(this.musicSet) && !newSet.equals(this.musicSet)) {
                return;
            }
            this.musicSet.setName(newSet.getName());
            this.toolbar.setTitle(BackupTextFormatter.getDisplayName(this.musicSet));
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        ViewUtil.fitContainer(view, R.id.main_fragment_container);
        StatusBarUtil.fitStatusBar(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.toolbar = toolbar;
        // Folder sets are titled with just the file-name part of their stored name, and every
        // other set with its name as it stands.
        toolbar.setTitle(this.musicSet.getId() == MusicSet.FOLDER ? FileNames.getFileName(this.musicSet.getName()) : this.musicSet.getName());
        this.toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPlaylistMusic.this.onBackPressed();
            }
        });
        this.toolbar.inflateMenu(R.menu.menu_activity_playlist_music);
        // The add action shows only for sets whose id is at or above MusicSet.FAVOURITE.
        this.toolbar.getMenu().findItem(R.id.menu_add).setVisible(this.musicSet.getId() >= MusicSet.FAVOURITE);
        // The more item uses an action view, so its clicks reach onClick instead of
        // onMenuItemClick.
        this.toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        this.toolbar.setOnMenuItemClickListener(this);
        ToolbarUtil.applyTheme(this.toolbar);
        RecyclerLocationView recyclerLocationView = (RecyclerLocationView) findViewById(R.id.recyclerview_location);
        this.locationView = recyclerLocationView;
        // Hidden until updateLocationView lets the list fragment set it up.
        recyclerLocationView.setAllowShown(false);
        SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.main_sliding_up_panel);
        this.slidingPanel = slidingUpPanelLayout;
        slidingUpPanelLayout.addPanelSlideListener(new PanelSlideAdapter(this.slidingPanel));
        // All three fragments go in one transaction, and the list fragment is the one that
        // getPlaylistFragment and updateLocationView find later by container id.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, MusicSetFragment2.newInstance(this.musicSet), MusicSetFragment2.class.getSimpleName()).replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName()).replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName()).commit();
        updateLocationView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_music;
    }

    @Override
    protected boolean initData(Bundle bundle) {
        if (getIntent() != null) {
            this.musicSet = (MusicSet) getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        // When no set arrived, this returns true without calling the base initData.
        return this.musicSet != null ? super.initData(bundle) : true;
    }

    @Override
    protected int getThemeStyle(SkinAttributes skinTheme) {
        return skinTheme.getActivityTheme();
    }

    @Override
    public void updateLocationView() {
        View view = this.rootView;
        if (view == null) {
            return;
        }
        // A FragmentManager commit runs asynchronously, so the container lookup is posted to run
        // after the transaction from initView has had its turn on the main thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment baseMusicFragment = (BaseFragment) ActivityPlaylistMusic.this.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (baseMusicFragment != null) {
                    baseMusicFragment.setupLocationView(null, ActivityPlaylistMusic.this.locationView);
                } else {
                    ActivityPlaylistMusic.this.locationView.setAllowShown(false);
                }
            }
        });
    }

    public BaseFragment getPlaylistFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    @Override
    public void onBackPressed() {
        // When collapsePanel returns true, the press is used up by the panel and the screen stays
        // open.
        if (this.slidingPanel.collapsePanel()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The more menu is shown by the list fragment itself, anchored to the clicked action view.
        if (view.getId() == R.id.menu_more) {
            BaseFragment playlistFragment = getPlaylistFragment();
            if (playlistFragment instanceof MusicSetFragment2) {
                ((MusicSetFragment2) playlistFragment).showMenu(view);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Both the search and the add actions need PermissionUtil.isAllowed(). Every item is
        // reported as handled, even when nothing starts.
        int itemId = menuItem.getItemId();
        if (itemId != R.id.main_search) {
            if (itemId == R.id.menu_add && PermissionUtil.isAllowed()) {
                ActivityMusicSelect.start(this, this.musicSet);
            }
        } else if (PermissionUtil.isAllowed()) {
            ActivitySearch.start(this);
        }
        return true;
    }
}
