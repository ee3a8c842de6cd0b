/*
 * Lists playlists: four built-in sets followed by the user's playlists from MusicDataManager. Each
 * onMusicListChanged, including the first call at the end of initView, runs a PlaylistLoadTask
 * through CommonUtils.execute. Rows can be dragged through an ItemTouchHelper wired to
 * PlaylistDragListener. The toolbar's more button opens PlaylistManagePopup, and the search item
 * opens ActivitySearch. CacheManager is released when the activity is destroyed.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import util.CommonUtils;
import data.MusicDataManager;
import popup.PlaylistManagePopup;
import util.ClickGuard;
import app.dialog.builder.BackupTextFormatter;

import com.prisario.music.activity.base.BaseActivity;
import app.music.ui.MainControlFragment2;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.ItemTouchCallback;
import com.prisario.music.view.recycle.MusicRecyclerView;
import util.StatusBarUtil;
import com.lb.library.cache.CacheManager;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityPlaylist extends BaseActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    Handler handler;
    PlaylistObserver dataObserver;
    MusicRecyclerView recyclerView;
    PlaylistAdapter adapter;

    /**
     * The order is fixed: favorites (set id 1), recently added, recently played, most played, then
     * user playlists. Favorites takes its count from getMusicCount(1), while the other three fill
     * theirs through loadMusicCount. The capacity is the user count plus the four built-ins.
     */
    final List getPlaylists() {
        MusicSet set = new MusicSet(1, getString(R.string.my_favrite), 0);
        set.setMusicCount(MusicDataManager.getInstance().getMusicCount(1));
        MusicSet set2 = BackupTextFormatter.getRecentlyAddedSet(this);
        MusicDataManager.getInstance().loadMusicCount(set2);
        MusicSet set3 = BackupTextFormatter.getRecentlyPlayedSet(this);
        MusicDataManager.getInstance().loadMusicCount(set3);
        MusicSet set4 = BackupTextFormatter.getMostPlayedSet((Context) this);
        MusicDataManager.getInstance().loadMusicCount(set4);
        List arrayList = MusicDataManager.getInstance().getPlaylists(false);
        List arrayList2 = new ArrayList(arrayList.size() + 4);
        arrayList2.add(set);
        arrayList2.add(set2);
        arrayList2.add(set3);
        arrayList2.add(set4);
        arrayList2.addAll(arrayList);
        return arrayList2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(rootView.findViewById(R.id.status_bar_space));

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tab_palylists);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new PlaylistBackClickListener(this));
        toolbar.setPopupTheme(getPopupTheme());
        toolbar.inflateMenu(R.menu.menu_activity_playlist);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        toolbar.setOnMenuItemClickListener(this);

        // The Handler is bound to the looper of the thread that calls initView.
        handler = new Handler();
        dataObserver = new PlaylistObserver(this, null);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new PlaylistAdapter(this, getLayoutInflater());
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchCallback(new PlaylistDragListener(this))).attachToRecyclerView(recyclerView);
        // Only on a fresh start; after recreation the fragment manager restores the control
        // fragment, and adding it again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_control_container, new MainControlFragment2()
                , MainControlFragment2.class.getSimpleName()).commit();
        }
        // Performs the first load, since nothing else fills the adapter at startup.
        onMusicListChanged();
    }

    @Override
    public void onMusicListChanged() {
        CommonUtils.execute(new PlaylistLoadTask(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_more) {
            // The popup is anchored to the action view that was clicked.
            new PlaylistManagePopup(this).show(v);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CacheManager.release();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.main_search && ClickGuard.canClick()) {
            ActivitySearch.start(this);
        }
        // Returns true for every item, so all menu clicks count as handled.
        return true;
    }
}
