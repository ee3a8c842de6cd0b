/*
 * Builds a tabbed library screen from the tab list that LocalTabHelper returns. Only visible tabs
 * get a page, and the fragments and titles are built in the same order, so a pager position is a
 * position among the visible tabs. The saved tab id from MusicPreferences picks the first page,
 * and onPause writes the current page's tab id back. Selecting a tab and list changes both post a
 * LocalRefreshRunnable on the pager. The toolbar's more button acts on whichever fragment the
 * adapter currently shows.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.music.module.adapter.TabPagerAdapter;
import app.dialog.builder.MusicPreferences;
import util.ClickGuard;
import app.dialog.SortMenuDialog;
import app.dialog.builder.BackupTextFormatter;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.base.BaseActivity;
import base.BaseFragment;
import app.music.ui.MainControlFragment2;
import app.music.ui.MusicSetFragment2;
import app.music.ui.MusicSetFragment;
import com.prisario.music.activity.helper.LocalTab;
import com.prisario.music.activity.helper.LocalTabHelper;
import skin.ColorTheme;
import app.theme.ThemeManager;
import com.prisario.music.view.MyTabLayout;
import com.prisario.music.view.index.RecyclerLocationView;
import util.ColorStateUtil;
import util.StatusBarUtil;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityLocal extends BaseActivity implements Toolbar.OnMenuItemClickListener, TabLayout.OnTabSelectedListener, View.OnClickListener {

    private Toolbar toolbar;
    private TabPagerAdapter pagerAdapter;
    /**
     * Raw list of LocalTab, hidden tabs included; it stays null until initView runs, which onPause
     * checks for.
     */
    private List tabSources;
    ViewPager viewPager;
    RecyclerLocationView locationView;

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(findViewById(R.id.status_bar_space));

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.all_songs);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new LocalBackClickListener(this));
        toolbar.setPopupTheme(getPopupTheme());
        toolbar.inflateMenu(R.menu.menu_fragment_library);
        // Clicks on the custom action view of menu_more go to onClick, not to onMenuItemClick, so
        // it gets its own listener.
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        toolbar.setOnMenuItemClickListener(this);

        // init tablayout
        int tabText = ((ColorTheme) ThemeManager.getInstance().getCurrentTheme()).getThemeColor();
        MyTabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(tabText);
        tabLayout.setTabTextColors(ColorStateUtil.createColorStateList(0xFFFFFFFF, tabText));
        viewPager = findViewById(R.id.pager);
        tabSources = LocalTabHelper.getTabs();
        Context context = viewPager.getContext();
        // Every nonzero id gets a MusicSetFragment. For example, id 1 maps to -5, id 2 to -4, id 3
        // to -6 and any other nonzero id to -8.
        List fragments = new ArrayList<>(tabSources.size());
        for (LocalTab tab : (List<LocalTab>) tabSources) {
            if (tab.visible) {
                int id = tab.id;
                // tab 0 lists all songs, the other tabs show a music set group
                fragments.add(id != 0 ? MusicSetFragment.newInstance(id != 1 ? id != 2 ? id != 3 ? -8 : -6 : -4 : -5)
                        : MusicSetFragment2.newInstance(BackupTextFormatter.getAllMusicSet(context)));
            }
        }
        // Titles are filtered with the same visible test as the fragments, so title i matches page
        // i. If one filter changes without the other, the labels no longer match their pages.
        List titles = new ArrayList<>(tabSources.size());
        for (LocalTab tab : (List<LocalTab>) tabSources) {
            if (tab.visible) {
                titles.add(LocalTabHelper.getTabTitle(context, tab.id));
            }
        }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        // Maps the saved tab id to a pager index by counting visible tabs before it. For example,
        // with tabs [0 visible, 1 hidden, 2 visible] and saved id 2, the index is 1. A saved id of
        // 1 is hidden, so the index stays 0.
        int tableId = MusicPreferences.getInstance().getLocalTabId();
        // page index among the visible tabs; 0 when the saved tab is missing or hidden
        int viewPagerIndex = 0;
        int visibleIndex = 0;
        for (int i = 0; i < tabSources.size(); i++) {
            LocalTab item = (LocalTab) tabSources.get(i);
            if (item.id == tableId) {
                if (item.visible) {
                    viewPagerIndex = visibleIndex;
                }
                break;
            }
            if (item.visible) {
                visibleIndex++;
            }
        }
        viewPager.setCurrentItem(viewPagerIndex);
        // Runs after the current message queue work, once the pager and tab layout have been set
        // up.
        viewPager.post(new LocalTabLayoutRunnable(this, tabLayout));
        // After recreation the fragment manager may already hold the control fragment under this
        // tag, and adding it again would create a second one.
        if (getSupportFragmentManager().findFragmentByTag(MainControlFragment2.class.getSimpleName()) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_control_container, new MainControlFragment2(),
                    MainControlFragment2.class.getSimpleName()).commit();
        }
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        int tabIndex = viewPager.getCurrentItem();
        if (tabSources != null) {
            // 4 is saved when the current page matches no visible tab
            int indexTable = 4;
            for (int i = 0, index = 0; i < tabSources.size(); i++) {
                LocalTab item = (LocalTab) tabSources.get(i);
                if (item.visible) {
                    if (tabIndex == index) {
                        indexTable = item.id;
                        break;
                    }
                    index++;
                }
            }
            MusicPreferences.getInstance().setLocalTabId(indexTable);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local;
    }

    @Override
    public void onMusicListChanged() {
        if (viewPager != null) {
            viewPager.post(new LocalRefreshRunnable(this));
        }
    }

    /**
     * Finds the page's fragment by the tag the adapter builds from the pager id and position. Any
     * exception, such as pagerAdapter not being set yet, is printed and null is returned.
     */
    public Fragment getCurrentFragment() {
        try {
            return getSupportFragmentManager().findFragmentByTag(
                    pagerAdapter.getFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void refreshCurrentFragment() {
        // A null result passes the cast and then fails the instanceof test, so nothing is
        // refreshed.
        BaseFragment fragment = (BaseFragment) getCurrentFragment();
        if (fragment instanceof MusicSetFragment) {
            ((MusicSetFragment) fragment).refresh();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_more) {
            Fragment fragment = getCurrentFragment();
            // The all-songs page shows its own menu. Set pages open a sort dialog keyed by the
            // fragment's setId.
            if (fragment instanceof MusicSetFragment2) {
                ((MusicSetFragment2) fragment).showMenu(v);
            } else if (fragment instanceof MusicSetFragment) {
                SortMenuDialog.newInstance(((MusicSetFragment) fragment).setId).show(getSupportFragmentManager(), null);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.main_search && ClickGuard.canClick()) {
            ActivitySearch.start(this);
        }
        // Returns true for every item, marking each click as handled. Search opens only when
        // ClickGuard.canClick() allows it.
        return true;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Any tab switch posts the same refresh as a list change.
        onMusicListChanged();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // to override(TabLayout.OnTabSelectedListener)
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // to override(TabLayout.OnTabSelectedListener)
    }
}
