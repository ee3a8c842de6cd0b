/*
 * Lets the user pick folders to scan and returns the chosen paths to the caller. A FolderNavigator
 * built with FolderFactory browses the file system, and each folder change hands the current
 * folder's children to FolderAdapter. Checked paths live in selectedPaths, which is seeded from
 * the "selectPaths" extra and sent back as RESULT_OK only by the start button. In parallel,
 * onMusicListChanged loads folder music sets on a background thread into folderList. countSongs
 * then sums those sets by path prefix to label each row.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SelectBox;
import com.lb.library.ListUtil;

import data.AsyncRunner;
import data.MusicDataManager;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.BackupTextFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import folder.FileEntry;
import folder.FileEntryFactory;
import folder.FolderEntry;
import folder.FolderNavigator;
import folder.OnFolderChangedListener;

import image.DefaultImages;
import image.ImageLoader;

import util.DensityUtils;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import app.theme.DividerStyles;

import skin.SkinManager;
import skin.SkinAttributes;

public class ScanSettingActivity extends BaseActivity implements OnFolderChangedListener {


    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FolderAdapter folderAdapter;
    private FolderNavigator folderScanner;
    private final List<MusicSet> folderList = new ArrayList<>();
    /**
     * The LinkedHashSet drops duplicate paths and keeps selection order, so the returned list has
     * no repeats and follows the order in which paths were picked.
     */
    private final Set<String> selectedPaths = new LinkedHashSet<>();

    public static void startForResult(Activity activity, ArrayList<String> selectPaths, int requestCode) {
        Intent intent = new Intent(activity, ScanSettingActivity.class);
        intent.putExtra("selectPaths", selectPaths);
        activity.startActivityForResult(intent, requestCode);
    }

    private static final class FolderFactory extends FileEntryFactory {
        @Override
        public FileEntry createFolder(FolderEntry parent, File file) {
            // Returns null for regular files and hidden directories. Only visible directories get
            // a FolderEntry with name and absolute path set.
            if (file.isDirectory() && !file.isHidden()) {
                FolderEntry folder = new FolderEntry(parent);
                folder.setName(file.getName());
                folder.setPath(file.getAbsolutePath());
                return folder;
            }
            return null;
        }
    }

    @Override
    public void onMusicListChanged() {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<MusicSet> musicSets = MusicDataManager.getInstance().getMusicSets(-6);
                // 确保文件夹路径以 "/" 结尾
                for (MusicSet s : musicSets) {
                    // The trailing slash makes prefix matching in countSongs stop at folder
                    // boundaries. These paths are changed on the background thread before the list
                    // is handed to the UI thread.
                    if (!s.getPath().endsWith("/")) {
                        s.setPath(s.getPath() + "/");
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (musicSets != null) {
                            // folderList is replaced only here on the UI thread, which is also
                            // where countSongs reads it during bind. The full notify makes every
                            // visible row recount its songs.
                            folderList.clear();
                            folderList.addAll(musicSets);
                            folderAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        folderAdapter = new FolderAdapter(getLayoutInflater());
        recyclerView.setAdapter(folderAdapter);

        findViewById(R.id.scan_setting_path_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the only place that sets a result. Leaving with back returns the default
                // RESULT_CANCELED with no paths.
                Intent intent = new Intent();
                intent.putExtra("selectPaths", new ArrayList<String>(selectedPaths));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        folderScanner = new FolderNavigator(new FolderFactory());
        // 没有子文件夹时提示并拦截打开
        folderScanner.setOpenFolderInterceptor((browser, folder) -> {
            // Returning true blocks opening a folder that has no children and shows a toast.
            // Returning false lets the navigator open it.
            if (folder.getChildCount() == 0) {
                ToastUtil.show(ScanSettingActivity.this, R.string.no_subfolders);
                return true;
            }
            return false;
        });
        folderScanner.setOnFolderChangedListener(this);
        folderScanner.attach(this);
        folderScanner.start();
        // Starts the song-count load right away, so rows bound before it finishes show a count of
        // 0 until the refresh.
        onMusicListChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    @Override
    public void onFolderChanged(FolderEntry currFolder, boolean isChildFolder) {
        // The root has no name or path of its own, so the fixed title is used and the subtitle is
        // cleared.
        if (currFolder.isRoot()) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(currFolder.getName());
            toolbar.setSubtitle(currFolder.getPath());
        }
        folderAdapter.setData(currFolder.getChildren());
        // Restores the scroll offset saved in FolderViewHolder.onClick only when the navigator
        // reports isChildFolder as true.
        if (isChildFolder) {
            folderScanner.restoreScrollPosition(layoutManager);
        }
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing intent or extra leaves the selection empty. This runs through initData,
        // separately from the view setup in initView.
        if (intent != null) {
            ArrayList<String> list = intent.getStringArrayListExtra("selectPaths");
            if (list != null) {
                selectedPaths.addAll(list);
            }
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back first climbs the folder tree. Only when goBack returns false does the default
        // handling finish the activity.
        if (folderScanner.goBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The null check covers teardown before initView has created the navigator.
        if (folderScanner != null) {
            folderScanner.release();
        }
        super.onDestroy();
    }


    @Override
    public boolean applySkin(SkinAttributes theme, Object tag, View view) {
        if ("scanButton".equals(tag)) {
            // Builds a 100dp-radius round button with a 1.5dp stroke in the theme colour and white
            // text. Other tags fall through to the base class.
            ViewUtil.setBackground(view, DrawableUtils.createRoundButton(DensityUtils.dp2px(view.getContext(), 100),
                    DensityUtils.dp2px(view.getContext(), 1.5f),
                    theme.getThemeColor(), theme.getThemeColor(), theme.getPressedColor()));
            ((TextView) view).setTextColor(0xffffffff);
            return true;
        }
        return super.applySkin(theme, tag, view);
    }

    @Override
    public void onThemeChanged(SkinAttributes theme) {
        super.onThemeChanged(theme);
        SkinManager.getInstance().setSkinTag(recyclerView, DividerStyles.RECYCLER_DIVIDER, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            // The subtitle holds the folder path, so it takes the theme's secondary text colour.
            // The null check covers a theme change before the toolbar is bound.
            toolbar.setSubtitleTextColor(theme.getSecondaryTextColor());
        }
    }

    private class FolderAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        private List<FileEntry> folders;

        FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * The list comes straight from the current FolderEntry and is not copied. The folders
         * field stays unset until the first folder change.
         */
        public void setData(List<FileEntry> folders) {
            this.folders = folders;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(folders);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Applies the current skin to the row on every bind, so rows reused after a theme
            // change match it.
            SkinManager.getInstance().applySkin(holder.itemView);
            ((FolderViewHolder) holder).bind(folders.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(inflater.inflate(R.layout.activity_scan_setting_list_item, parent, false));
        }
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SelectBox.OnSelectChangedListener {
        private SelectBox checkBox;
        private ImageView imageView;
        private TextView titleView;
        private TextView extraView;
        private FileEntry folder;

        FolderViewHolder(View itemView) {
            super(itemView);
            checkBox = (SelectBox) itemView.findViewById(R.id.scan_setting_item_checkbox);
            imageView = (ImageView) itemView.findViewById(R.id.scan_setting_item_image);
            titleView = (TextView) itemView.findViewById(R.id.scan_setting_item_title);
            extraView = (TextView) itemView.findViewById(R.id.scan_setting_item_extra);

            checkBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(this);
        }

        private int countSongs(String path) {
            int sum = 0;
            // The slash-terminated prefix includes subfolders. For "/sdcard/Music", sets
            // "/sdcard/Music/" (3 songs) and "/sdcard/Music/Rock/" (5 songs) give 8, while
            // "/sdcard/Musicals/" does not match.
            String prefix = path.endsWith("/") ? path : path + "/";
            for (MusicSet set : folderList) {
                if (set.getPath() != null && set.getPath().startsWith(prefix)) {
                    sum += set.getMusicCount();
                }
            }
            return sum;
        }

        @Override
        public void onSelectChanged(SelectBox button, boolean isUserPress, boolean isSelected) {
            // Only user presses change selectedPaths. A change reported with isUserPress false,
            // such as restoring state in bind, leaves the set alone.
            if (isUserPress) {
                if (isSelected) {
                    selectedPaths.add(folder.getPath());
                } else {
                    selectedPaths.remove(folder.getPath());
                }
            }
        }

        public void bind(FileEntry folder) {
            this.folder = folder;
            // Only folder entries get an icon. A non-zero image id from the entry wins, and
            // otherwise the shared default folder image is used.
            if (folder.isFolder()) {
                FolderEntry c = (FolderEntry) folder;
                if (c.getImage() != 0) {
                    ImageLoader.load(imageView, c.getImage());
                } else {
                    ImageLoader.load(imageView, DefaultImages.getFolderImage());
                }
            }

            // Checked state comes from selectedPaths rather than from the row, so reused views
            // show each path's own selection.
            checkBox.setSelected(selectedPaths.contains(folder.getPath()));
            titleView.setText(folder.getName());
            extraView.setText(BackupTextFormatter.formatCount(countSongs(folder.getPath())));
        }

        @Override
        public void onClick(View v) {
            if (folder.isFolder()) {
                // Saves the list position before opening, so onFolderChanged can restore it
                // through restoreScrollPosition.
                folderScanner.saveScrollPosition(layoutManager);
                folderScanner.openFolder((FolderEntry) folder, false);
            }
        }
    }
}
