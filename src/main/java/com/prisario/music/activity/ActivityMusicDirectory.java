/*
 * Browses the library by folder. buildDirectoryMap groups tracks by parent path into a cached map,
 * and loadData fills folder nodes from it. onDataLoaded shows a loaded node. rootDirectory is the
 * folder last requested and currentDirectory the one on screen. A loaded folder is shown only
 * while it is still the requested one, and showing it starts a second task, keyed by the node,
 * that loads its subfolders and refreshes row descriptions. Playback or library changes start a
 * "PARAMS_RELOAD_LOCAL" task, which rebuilds the map.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DirectoryAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.panel.PanelSlideAdapter;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.ListUtil;

import data.MusicDataManager;

import app.dialog.DirectoryDialog;

import app.music.folder.FileNode;
import app.music.folder.FolderNode;
import app.music.folder.FolderTree;
import app.music.folder.MusicNode;
import app.music.folder.OnNodeClickListener;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;

import app.dialog.builder.MusicPreferences;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import app.theme.DividerStyles;

import app.billing.UiHelper;

import util.ClickGuard;
import util.FileNames;
import util.StatusBarUtil;

import app.ui.EmptyStateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityMusicDirectory extends BaseActivity implements OnNodeClickListener {
    /**
     * Folder currently shown in the list; back navigation and scroll saving act on it.
     */
    private FolderNode currentDirectory;
    /**
     * Folder most recently requested, read and written only through the accessors under
     * currentLock.
     */
    private FolderNode rootDirectory;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DirectoryAdapter adapter;
    private Toolbar toolbar;
    private EmptyStateView emptyView;
    /**
     * Maps a parent path to the tracks kept in that folder. It is built lazily and replaced whole
     * on a forced rebuild.
     */
    private Map directoryMap;
    private SlidingUpPanelLayout slidingPanel;
    private PanelSlideAdapter panelHelper;
    private final Object currentLock = new Object();
    private final Object mapLock = new Object();

    private Map buildDirectoryMap(boolean force) {
        // Returns the cached map unless it is absent or force is set. The second check inside
        // mapLock stops callers that queued up from building it again. Each track's hidden flag is
        // refreshed from the hidden folder set, matched on its parent path. A track is kept if it
        // is visible with media type 1, or if its file exists. So a hidden track stays when its
        // file is on disk, a missing visible type-1 track stays, and a hidden missing one is
        // dropped.
        if (directoryMap == null || force) {
            synchronized (mapLock) {
                if (directoryMap == null || force) {
                    List<Music> musicList = MusicDataManager.getInstance().getMusicList(-16);
                    Set<String> hiddenNames =
                            new HashSet<String>(MusicDataManager.getInstance().getHiddenFolders());
                    Map<String, List<Music>> map = new HashMap<String, List<Music>>();
                    for (Music m : musicList) {
                        String name = FileNames.getParentPath(m.getDisplayName());
                        m.setHidden(hiddenNames.contains(name));
                        if ((!m.isHidden() && m.getMediaType() == 1) ||
                                FileNames.exists(m.getDisplayName())) {
                            List<Music> items = map.get(name);
                            if (items == null) {
                                items = new ArrayList<Music>();
                                map.put(name, items);
                            }
                            items.add(m);
                        }
                    }
                    directoryMap = map;
                }
            }
        }
        return directoryMap;
    }

    public static void startDirectory(Context context) {
        context.startActivity(new Intent(context, ActivityMusicDirectory.class));
    }

    /**
     * Applies the position and pixel offset that saveScrollPosition stored on the newly shown
     * folder.
     */
    private void restoreScrollPosition() {
        layoutManager.scrollToPositionWithOffset(currentDirectory.getScrollPosition(),
                currentDirectory.getScrollTop());
    }

    private void saveScrollPosition() {
        // Stores the adapter position and top pixel of the first attached row on the folder still
        // shown. An empty list stores 0 and 0. For example, row 12 scrolled 30px off the top
        // stores 12 and -30, and restoring puts row 12 back at -30.
        int position = 0;
        int scrollTop = 0;
        View view = layoutManager.getChildAt(0);
        if (view != null) {
            position = layoutManager.getPosition(view);
            scrollTop = view.getTop();
        }
        currentDirectory.setScrollPosition(position);
        currentDirectory.setScrollTop(scrollTop);
    }

    @Override
    public void onNodeClick(final FileNode node, View view) {
        if (node.isFolder()) {
            // Clicks on the folder already shown or already requested are ignored. Otherwise the
            // folder becomes the target, and a "PARAMS_LOCAL_MULTIPLEX" task loads it from the
            // cached map without rebuilding.
            if (node != currentDirectory && node != getRootDirectory()) {
                setRootDirectory((FolderNode) node);
                executeTask("PARAMS_LOCAL_MULTIPLEX");
            }
            return;
        }
        Music music = ((MusicNode) node).getMusic();
        // Hidden tracks and tracks whose media type is not 1 are not played. They open a dialog
        // instead, and only when ClickGuard.canClick allows it.
        if (music.isHidden() || music.getMediaType() != 1) {
            if (ClickGuard.canClick()) {
                DirectoryDialog.newInstance(music).show(getSupportFragmentManager(), null);
            }
            return;
        }
        // The queue is the parent folder's tracks, cut down with the same rule, so that only
        // playable entries reach the menu or the player.
        List<Music> musicList = node.getParent().collectMusic(music);
        ListUtil.removeIf(musicList, new ListUtil.Filter<Music>() {
            @Override
            public boolean accept(Music music) {
                return music.isHidden() || music.getMediaType() != 1;
            }
        });
        if (view.getId() == R.id.music_item_menu) {
            UiHelper.showMusicMenu(this, musicList, music, view);
        } else {
            // With click-add-queue on, only the tapped track goes to playMusic with 1. Otherwise
            // the folder queue is played with 1 when track-click-operation is on and 2 when it is
            // off. For example, with both settings off the call is playMusicInSet(..., 2) and no
            // player screen opens.
            int mPlayPosition = 1;
            if (MusicPreferences.getInstance().isClickAddQueue()) {
                AudioController.getInstance().playMusic(music, 1);
            } else {
                if (!MusicPreferences.getInstance().isTrackClickOperation()) {
                    mPlayPosition = 2;
                }
                AudioController.getInstance()
                        .playMusicInSet(new MusicSet(-1), musicList, music, mPlayPosition);
            }
            if (MusicPreferences.getInstance().isTrackClickOperation()) {
                AndroidUtil.start(this, MusicPlayActivity.class);
            }
        }
    }

    public FolderNode getRootDirectory() {
        synchronized (currentLock) {
            return rootDirectory;
        }
    }

    public void setRootDirectory(FolderNode rootDirectory) {
        synchronized (currentLock) {
            this.rootDirectory = rootDirectory;
        }
    }

    @Override
    public void onMusicChanged(Music playMusic) {
        super.onMusicChanged(playMusic);
        if (adapter != null) {
            adapter.setCurrentMusic(playMusic);
        }
        executeTask("PARAMS_RELOAD_LOCAL");
    }

    @Override
    public void onMusicListChanged() {
        super.onMusicListChanged();
        executeTask("PARAMS_RELOAD_LOCAL");
    }

    @Override
    protected void initView(View parent, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarPadding(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        panelHelper = new PanelSlideAdapter(
                parent.findViewById(R.id.music_directory_layout), slidingPanel);
        slidingPanel.addPanelSlideListener(panelHelper);
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DirectoryAdapter(this, getLayoutInflater());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyStateView(recyclerView, parent.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.music_empty));
        currentDirectory = FolderTree.createRoot(this);
        adapter.setItems(currentDirectory.getChildren());
        setRootDirectory(currentDirectory);
        executeTask("PARAMS_RELOAD_LOCAL");
        if (savedInstanceState == null) {
            UiHelper.showMusicFragments(this, R.id.main_fragment_banner,
                    R.id.main_fragment_banner_2);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_directory;
    }

    @Override
    protected void executeTask(Object parameter) {
        // The two reload parameters hide the empty view while loading, and onDataLoaded decides
        // again afterwards. Tasks keyed by a folder node leave it unchanged.
        if ("PARAMS_RELOAD_LOCAL".equals(parameter) ||
                "PARAMS_LOCAL_MULTIPLEX".equals(parameter)) {
            emptyView.hide();
        }
        super.executeTask(parameter);
    }

    @Override
    protected Object loadData(Object param) {
        // A folder-node parameter loads that node's subfolders. Its callback refreshes
        // descriptions on the UI thread only while that node is still on screen, and null is
        // returned, which onDataLoaded ignores. Any other parameter loads the requested folder's
        // children, and only "PARAMS_RELOAD_LOCAL" forces the map to be rebuilt.
        if (param instanceof FolderNode) {
            FolderTree.loadSubfolders((FolderNode) param, buildDirectoryMap(false), file -> {
                if (currentDirectory == file) {
                    runOnUiThread(() -> adapter.refreshDescriptions());
                }
                return true;
            });
            return null;
        }
        FolderNode root = getRootDirectory();
        FolderTree.loadChildren(root,
                buildDirectoryMap("PARAMS_RELOAD_LOCAL".equals(param)));
        return root;
    }

    @Override
    public void onBackPressed() {
        // The parent is already loaded, so it is made the target and passed straight to
        // onDataLoaded, which then passes its identity check. At the top folder, back first
        // collapses the sliding panel when collapsePanel returns true, and only otherwise leaves
        // the screen.
        if (currentDirectory.getParent() != null) {
            setRootDirectory(currentDirectory.getParent());
            onDataLoaded(null, currentDirectory.getParent());
        } else if (slidingPanel.collapsePanel()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        // Results of folder-node tasks are ignored here; their effect arrives through the
        // loadSubfolders callback. A result for a folder that is no longer the target is dropped.
        // Scroll is saved on the old folder before currentDirectory changes and restored from the
        // new one afterwards. Reloading the same folder therefore keeps its place. Only folders
        // below the top get the path as subtitle.
        if (!(param instanceof FolderNode)) {
            final FolderNode node = (FolderNode) data;
            if (getRootDirectory() == node) {
                saveScrollPosition();
                currentDirectory = node;
                adapter.setItems(node.getChildren());
                restoreScrollPosition();
                toolbar.setTitle(currentDirectory.getName());
                if (currentDirectory.getParent() != null) {
                    toolbar.setSubtitle(currentDirectory.getPath());
                } else {
                    toolbar.setSubtitle(null);
                }
                if (adapter.getItemCount() > 0) {
                    emptyView.hide();
                } else {
                    emptyView.show();
                }
                executeTask(node);
            }
        }
    }

    @Override
    public void onThemeChanged(SkinAttributes theme) {
        super.onThemeChanged(theme);
        emptyView.applyTheme(theme);
        ThemeManager.getInstance().applyStyle(recyclerView, DividerStyles.DEFAULT, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected int getStatusBarColor(SkinAttributes theme) {
        // Blends the status bar colour by the panel's slide offset, using 0 until initView has
        // created panelHelper.
        return UiHelper.getBlendedColor(panelHelper != null ? panelHelper.getSlideOffset() : 0.0f);
    }
}
