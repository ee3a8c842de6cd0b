/*
 * Lists hidden folders and hidden music, and offers adding more through ActivityHiddenFoldersAdd
 * from the toolbar or from the empty-state button. loadData(Object) packs the hidden folder sets
 * and the hidden music list into a Pair. onDataLoaded casts its data to that Pair, gives it to the
 * adapter and switches between the list and an empty state. initView starts the first load through
 * onMusicListChanged, and the same callback reloads on later calls.
 */
package com.prisario.music.activity;

import wrapper.Pair;

import data.MusicDataManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import free.mediaplayer.mp3.audio.music.R;

import util.StatusBarUtil;

import app.ui.EmptyStateView;

import adapter.FolderAdapter;
import adapter.HiddenFolderAdapter;

public class ActivityHiddenFolders extends BaseActivity {
    private MusicRecyclerView recyclerView;
    private EmptyStateView listHelper;
    private FolderAdapter adapter;
    /**
     * Hidden while the list is empty, when the empty-state button offers the same action instead.
     */
    private MenuItem addMenuItem;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFolders.class));
    }

    @Override
    public void onMusicListChanged() {
        loadData();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setupSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> ActivityHiddenFolders.this.onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders);
        this.addMenuItem = toolbar.getMenu().findItem(R.id.menu_add);
        // Returns true for every item, so no menu click is passed on.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_add) {
                ActivityHiddenFoldersAdd.start(ActivityHiddenFolders.this);
            }
            return true;
        });
        this.recyclerView = findViewById(R.id.recyclerview);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.adapter = new HiddenFolderAdapter(this);
        this.recyclerView.setAdapter(this.adapter);
        // Wraps the recycler view and the empty-layout stub; its button opens the same add screen
        // as the menu item.
        this.listHelper = new EmptyStateView(this.recyclerView, ((ViewStub) findViewById(R.id.layout_list_empty)));
        this.listHelper.setShowEmptyButton(true);
        this.listHelper.setEmptyButtonText(getString(R.string.add_files));
        this.listHelper.setEmptyClickListener(v -> ActivityHiddenFoldersAdd.start(ActivityHiddenFolders.this));
        this.listHelper.setEmptyImage(R.drawable.folder_empty_image);
        this.listHelper.setEmptyText(getString(R.string.no_hidden_folders));
        // Runs the first load only after the adapter, the menu item and the empty state exist,
        // because onDataLoaded uses all three.
        onMusicListChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders;
    }

    @Override
    protected Object loadData(Object args) {
        // First holds the HIDDEN_FOLDERS music sets and second the HIDDEN_MUSIC list, both taken
        // from MusicDataManager.
        Pair pair = new Pair();
        pair.setFirst(MusicDataManager.getInstance().getMusicSets(MusicSet.HIDDEN_FOLDERS));
        pair.setSecond(MusicDataManager.getInstance().getMusicList(MusicSet.HIDDEN_MUSIC));
        return pair;
    }

    @Override
    protected void onDataLoaded(Object loadId, Object data) {
        Pair pair = (Pair) data;
        this.adapter.updateData(pair);
        // The adapter's item count after updateData decides the state: zero shows the empty state
        // and hides the add item, and anything else shows the list with the add item.
        if (this.adapter.getItemCount() == 0) {
            this.addMenuItem.setVisible(false);
            this.listHelper.show();
            return;
        }
        this.addMenuItem.setVisible(true);
        this.listHelper.hide();
    }
}
