/*
 * Lets the user walk the folder tree and pick a subtitle or lyric file for the media item passed
 * in the launch intent. A FolderNavigator is built with a factory that keeps visible folders and
 * files whose extension is in the configured set. It reports each folder it shows through
 * onFolderChanged, which fills the adapter and toggles the empty view. Tapping a folder saves the
 * scroll position and opens it. Tapping a file stores its path on the media item, posts
 * LyricFinishedEvent on the event bus and closes the screen, while Back first lets the navigator
 * handle the press.
 */
package com.prisario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.EmptyStateHelper;

import bus.EventBus;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.activity.base.VideoBaseActivity;

import free.mediaplayer.mp3.audio.music.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import listener.ItemClickListener;

import subtitle.ExtensionSettings;
import subtitle.PlaybackHelper;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import folder.FileEntry;
import folder.OnFolderChangedListener;
import folder.FolderNavigator;
import folder.FileEntryFactory;
import folder.FolderEntry;

import util.FileNames;
import util.StatusBarUtil;

import adapter.FileListAdapter;

import app.theme.DividerStyles;

/**
 * Registers itself as the navigator's folder-change listener; fileBrowser is created in initView
 * and released in onDestroy.
 */
public class VideoActivityLyricBrowser extends VideoBaseActivity implements OnFolderChangedListener {

    private MediaItem mediaItem;
    private FolderNavigator fileBrowser;
    private FileListAdapter fileAdapter;
    private LinearLayoutManager layoutManager;
    private TextView directoryText;
    private EmptyStateHelper emptyStateHelper;
    private RecyclerView recyclerView;

    /**
     * The item travels under KEY_MEDIA_ITEM, the same key initData reads back with
     * getParcelableExtra.
     */
    public static void launch(Context context, MediaItem mediaItem) {
        Intent intent = new Intent(context, VideoActivityLyricBrowser.class);
        intent.putExtra("KEY_MEDIA_ITEM", mediaItem);
        context.startActivity(intent);
    }

    private final ItemClickListener itemClickListener = new ItemClickListener() {
        public void handleItemClick(FileEntry data, View itemView, int position) {
            if (data.isFolder()) {
                // Saved before leaving the folder, so onFolderChanged can put the list back where
                // it was when it is called with isDefault true.
                fileBrowser.saveScrollPosition(layoutManager);
                fileBrowser.openFolder((FolderEntry) data, false);
            } else {
                // The path is stored before the event is posted, so a subscriber that finishes on
                // LyricFinishedEvent does so after the choice is already on the media item.
                PlaybackHelper.setLyricPath(mediaItem, data.getPath());
                EventBus.getInstance().post(new LyricFinishedEvent());
                finish();
            }
        }

        @Override
        public void onItemClick(Object data, View itemView, int position) {
            handleItemClick((FileEntry) data, itemView, position);
        }
    };

    @Override
    public void onBackPressed() {
        // When the navigator reports that it consumed the press, the activity stays open; only a
        // false result lets the default back handling close it.
        if (fileBrowser.goBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(contentView.findViewById(R.id.status_bar_space));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(v -> onBackPressed());
        directoryText = findViewById(R.id.lrc_browser_dir);
        recyclerView = findViewById(R.id.video_recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        fileAdapter = new FileListAdapter(getLayoutInflater());
        fileAdapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(fileAdapter);
        emptyStateHelper = new EmptyStateHelper(recyclerView, contentView.findViewById(R.id.layout_list_empty));
        emptyStateHelper.setEmptyText(R.string.video_no_subtitles_found);
        // Factory, listener and attach are all set up before start, which begins navigation.
        fileBrowser = new FolderNavigator(new LyricFileItemFactory());
        fileBrowser.setOnFolderChangedListener(this);
        fileBrowser.attach(this);
        fileBrowser.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_lrc_browser;
    }

    @Override
    public void onFolderChanged(FolderEntry folderItem, boolean isDefault) {
        directoryText.setText(folderItem.getPath());
        // The empty view is chosen from the adapter count after setItems, so a folder with no
        // matching entries shows the no-subtitles text.
        fileAdapter.setItems(folderItem.getChildren());
        if (fileAdapter.getItemCount() > 0) {
            emptyStateHelper.hideEmpty();
        } else {
            emptyStateHelper.showEmpty();
        }
        // Scroll is restored only for the isDefault case; other folder changes keep the adapter's
        // fresh position.
        if (isDefault) {
            fileBrowser.restoreScrollPosition(layoutManager);
        }

    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaItem = getIntent().getParcelableExtra("KEY_MEDIA_ITEM");
        }
        // Without a media item there is nothing to attach a file to, so true is returned without
        // running the base class initialisation.
        if (mediaItem == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Null-checked because initView, which creates the navigator, may not have run before
        // destruction.
        if (fileBrowser != null) {
            fileBrowser.release();
        }
        super.onDestroy();
    }

    /**
     * Decides per file whether it appears in the listing. Hidden entries and files with unlisted
     * extensions yield null, directories become FolderEntry, and matching files become plain
     * FileEntry.
     */
    private static final class LyricFileItemFactory extends FileEntryFactory {

        /**
         * Built once per factory from the current extension settings; later changes to those
         * settings are not seen by this instance.
         */
        private final Set extensions;

        LyricFileItemFactory() {
            extensions = new HashSet<>(ExtensionSettings.getExtensions(false));
        }

        @Override
        public FileEntry createFolder(FolderEntry parent, File file) {
            if (file.isHidden()) {
                return null;
            }
            FileEntry browserItem;
            if (file.isDirectory()) {
                browserItem = new FolderEntry(parent);
                browserItem.setName(file.getName());
                browserItem.setPath(file.getAbsolutePath());
                return browserItem;
            }

            // The extension is looked up exactly as getExtension returns it, so it must be in the
            // same form as the entries in the set for a file to be kept.
            String ext = FileNames.getExtension(file.getName(), true);
            if (extensions.contains(ext)) {
                browserItem = new FileEntry(parent);
                browserItem.setName(file.getName());
                browserItem.setPath(file.getAbsolutePath());
                return browserItem;
            }
            return null;
        }
    }

    @Override
    public void onThemeChanged(SkinAttributes attrs) {
        super.onThemeChanged(attrs);
        // The divider style is reapplied after the base class handles the new skin.
        ThemeManager.getInstance().applyStyle(recyclerView, DividerStyles.RECYCLER_DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    /**
     * Marker event with no data; posting it tells subscribers that a file was chosen here.
     */
    public static class LyricFinishedEvent {
    }
}
