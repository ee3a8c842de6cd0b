/*
 * Browses folders for .lrc lyric files and links the chosen file to the song passed in the
 * launching intent. A FolderNavigator built with LrcFileFactory supplies the entries, and each
 * folder change rebuilds the toolbar, the list and the empty view through onFolderChanged. Tapping
 * a folder saves the scroll position and opens it. Back presses walk up the tree until the
 * navigator can go no higher, then close the screen. Tapping a file stores its path as the song's
 * lyric and finishes the lyric-picking screens; long-pressing a file opens a LyricFileDialog for
 * it.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioController;
import app.audio.MusicUtil;
import app.dialog.LyricFileDialog;
import app.theme.DividerStyles;
import app.ui.EmptyStateView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.view.recycle.MusicRecyclerView;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import folder.FileEntry;
import folder.OnFolderChangedListener;
import folder.FolderNavigator;
import folder.FileEntryFactory;
import folder.FolderEntry;


import image.DefaultImages;
import image.ImageLoader;

import util.StatusBarUtil;
import util.ToastUtil;

import lyric.LyricLoader;

import java.io.File;
import java.util.List;

public class ActivityLrcBrowser extends BaseActivity implements OnFolderChangedListener {
    private Music music;

    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private LrcListAdapter lrcAdapter;
    private FolderNavigator browser;
    private LinearLayoutManager layoutManager;
    private EmptyStateView emptyLayout;

    /**
     * Decides which filesystem entries become list items. Hidden entries give null, directories
     * become FolderEntry nodes, and files become FileEntry nodes only when the name ends in ".lrc"
     * ignoring case. For example, "Song.LRC" is kept and "song.txt" gives null.
     */
    private static final class LrcFileFactory extends FileEntryFactory{

        @Override
        public FileEntry createFolder(FolderEntry parent, File file) {
            if (file.isHidden()) {
                return null;
            }

            if (file.isDirectory()) {
                FolderEntry folderItem = new FolderEntry(parent);
                folderItem.setName(file.getName());
                folderItem.setPath(file.getAbsolutePath());
                return folderItem;
            } else if (file.getName().toLowerCase().endsWith(".lrc")) {
                FileEntry fileItem = new FileEntry(parent);
                fileItem.setName(file.getName());
                fileItem.setPath(file.getAbsolutePath());
                return fileItem;
            }
            return null;
        }
    }

    public static void start(Context context, Music music) {
        // Unsupported songs are rejected with a toast before any intent is built.
        if (MusicUtil.isUnsupported(music)) {
            ToastUtil.show(context, R.string.music_unsupported);
            return;
        }
        Intent intent = new Intent(context, ActivityLrcBrowser.class);
        intent.putExtra("KEY_MUSIC", music);
        context.startActivity(intent);
    }

    /**
     * Reopens the current folder as a forward move, so the list is rebuilt without restoring a
     * saved scroll position.
     */
    public void refresh() {
        browser.openFolder(browser.getCurrentFolder(), false);
    }

    @Override
    protected void initView(View target, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarHeight(target.findViewById(R.id.status_bar_space));
        toolbar = target.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.file_choose);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        lrcAdapter = new LrcListAdapter(getLayoutInflater());
        recyclerView.setAdapter(lrcAdapter);
        emptyLayout = new EmptyStateView(recyclerView, target.findViewById(R.id.layout_list_empty));
        emptyLayout.setEmptyText(getString(R.string.no_lrc_1));
        // The navigator is wired to this screen in the order listener, attach, start, after the
        // adapter and the empty view it updates already exist.
        browser = new FolderNavigator(new LrcFileFactory());
        browser.setOnFolderChangedListener(this);
        browser.attach(this);
        browser.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_browser;
    }

    @Override
    public void onFolderChanged(FolderEntry parent, boolean back) {
        // The root folder shows a fixed title and no subtitle; any other folder shows its name,
        // with its full path below.
        if (parent.isRoot()) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(parent.getName());
            toolbar.setSubtitle(parent.getPath());
        }

        // The adapter takes the folder's child list as it is, and the empty view shows only when
        // that list has no entries.
        lrcAdapter.setItems(parent.getChildren());
        if (lrcAdapter.getItemCount() > 0) {
            emptyLayout.hide();
        } else {
            emptyLayout.show();
        }
        // Scroll position is restored only when moving back up. This pairs with the
        // saveScrollPosition call in the item click, made before a folder is opened.
        if (back) {
            browser.restoreScrollPosition(layoutManager);
        }
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // The song arrives as a Parcelable under "KEY_MUSIC", the key that start writes; with no
        // song, true is returned without running the base setup.
        if (getIntent() != null) {
            music = getIntent().getParcelableExtra("KEY_MUSIC");
        }
        if (music == null)
            return true;
        return super.initData(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // goBack returning true means the navigator moved up a level, so the activity stays open;
        // otherwise normal back handling runs.
        if (browser.goBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // browser is assigned only in initView, so it may still be null here.
        if (browser != null) {
            browser.release();
        }
        super.onDestroy();
    }

    @Override
    public void onThemeChanged(SkinAttributes attributes) {
        super.onThemeChanged(attributes);
        // On each theme change, the divider style is reapplied to the list and the subtitle color
        // is updated; toolbar may still be null if initView has not run.
        ThemeManager.getInstance().setViewAttribute(recyclerView, DividerStyles.RECYCLER_DIVIDER, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(attributes.getExtraTextColor());
        }
    }

    private class LrcListAdapter extends RecyclerView.Adapter {
        /**
         * Raw list of FileEntry objects from the current folder. It is null before the first
         * folder arrives, and getItemCount reports that as zero.
         */
        private List items;
        private LayoutInflater inflater;

        LrcListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @NonNull
        @Override
        public LrcItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LrcItemHolder(inflater.inflate(R.layout.activity_lrc_browser_list_item, parent, false));
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The theme is applied to each bound row before its data is set.
            ThemeManager.getInstance().applySkin(holder.itemView);
            ((LrcItemHolder) holder).bind((FileEntry) items.get(position));
        }
    }

    private class LrcItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView image;
        TextView title;
        FileEntry item;

        LrcItemHolder(View view) {
            super(view);
            image = view.findViewById(R.id.lrc_browser_item_image);
            title = view.findViewById(R.id.lrc_browser_item_title);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(FileEntry item) {
            this.item = item;
            // Directories use the folder's own image and fall back to the default folder icon when
            // that is 0; files always get the default file icon.
            int color = item.isDirectory() ? ((FolderEntry) item).getImage() : 0;
            if (color == 0) {
                color = DefaultImages.getDefaultIcon(item.isDirectory());
            }
            ImageLoader.load(image, color);
            title.setText(item.getName());
        }

        @Override
        public void onClick(View view) {
            if (item.isDirectory()) {
                // The scroll position is saved before descending, so onFolderChanged can restore
                // it when the user comes back.
                browser.saveScrollPosition(layoutManager);
                browser.openFolder((FolderEntry) item, false);
            } else {
                // Choosing a file saves it as the song's lyric path. It then finishes every
                // ActivityLrcBrowser and ActivityLyricList in the controller's activity list, this
                // screen included.
                LyricLoader.setLyricPath(music, item.getPath());
                List<BaseActivity> arrayList = AudioController.getInstance().getActivityList();
                for (BaseActivity fragmentActivity : arrayList) {
                    if (fragmentActivity instanceof ActivityLrcBrowser) {
                        ((ActivityLrcBrowser) fragmentActivity).finish();
                    } else if (fragmentActivity instanceof ActivityLyricList) {
                        ((ActivityLyricList) fragmentActivity).finish();
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Only files respond to a long press; directories return false so the press is not
            // consumed.
            if (!item.isDirectory()) {
                LyricFile lyricFile = new LyricFile();
                lyricFile.setName(item.getName());
                lyricFile.setPath(item.getPath());
                LyricFileDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
                return true;
            }
            return false;
        }
    }
}
