/*
 * Shows a searchable list of songs from a chosen source set, or a list of sets in folder mode, and
 * adds the selected songs to the target set passed in the intent. Mode depends only on which
 * adapter currentAdapter points to, musicAdapter or folderAdapter, and updateViews reapplies every
 * mode-dependent view after each switch. Each refresh or add request goes through executeTask as a
 * params object. The overridden loadData(Object) builds the matching result and onDataLoaded
 * applies it, so both requests share one path. The add request returns the target set as the
 * activity result and then closes the screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.FastScrollController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.adapter.FilterableAdapter;
import app.adapter.MusicSelectAdapter;
import app.adapter.MusicSetSelectAdapter;
import app.adapter.SelectionCountListener;
import app.audio.AudioController;
import app.billing.UiHelper;
import app.dialog.builder.BackupTextFormatter;
import app.dialog.builder.MusicPreferences;
import app.dialog.builder.ThemeUtil;
import app.theme.DividerStyles;
import app.ui.EmptyStateView;

import dialog.DialogHelper;

import data.MusicDataManager;

import free.mediaplayer.mp3.audio.music.R;

import listener.ItemClickListener;

import loading.LoadingDialog;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import util.ClickGuard;
import util.ColorStateUtil;
import util.DebugConfig;
import util.MainHandler;
import util.DensityUtils;
import util.DrawableUtils;
import util.EditTextStyle;
import util.KeyboardUtil;
import util.StatusBarUtil;
import util.StringUtil;
import util.ToastUtil;
import util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityMusicSelect extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    private FastScrollController indexBarHelper;
    private TextView confirmButton;
    private View selectAllBanner;
    private View selectAllGroup;
    private EditText searchEdit;
    private ImageView searchClear;
    private Toolbar toolbar;
    private MenuItem switchMenuItem;
    private MenuItem sortMenuItem;

    private CustomSpinner setSpinner;
    private MusicRecyclerView recyclerView;
    private EmptyStateView emptyView;
    private ImageView selectAllIcon;

    // 内部设置项
    private MusicSet musicSet;// 传递过来的目标音乐集
    /**
     * The set whose songs are currently listed; it is compared by id -6 in several places to
     * decide menu icons, back behaviour and which set list to fetch.
     */
    private MusicSet currentSet;// 当前音乐集
    /**
     * Saved when switching into folder mode and restored when switching back, so leaving folder
     * mode returns to the set that was listed before.
     */
    private MusicSet allMusicSet;// 切换到文件夹模式前的音乐集

    /**
     * Identity comparison against folderAdapter is the single source of folder mode (see
     * isFolderMode), so assigning this field is what changes mode.
     */
    private FilterableAdapter currentAdapter; // 当前展示列表
    private MusicSelectAdapter musicAdapter;
    private MusicSetSelectAdapter folderAdapter;
    /**
     * Backs the spinner by position: entry i of the spinner is the display name of element i, and
     * onItemClick reads it back with the same index.
     */
    private final List<MusicSet> setList = new ArrayList<>();

    /**
     * Runs on each selection change: syncs the select-all icon with the adapter, uses the singular
     * title string only when exactly one song is selected, and hides the confirm button when
     * nothing is selected.
     */
    private final SelectionCountListener sortListener = selectedCount -> {
        selectAllIcon.setSelected(musicAdapter.isAllSelected());
        int count = musicAdapter.getSelectedCount();
        if (count == 1) {
            toolbar.setTitle(getString(R.string.select_music, count));
        } else {
            toolbar.setTitle(getString(R.string.select_musics, count));
        }
        ThemeUtil.refreshToolbar(toolbar);
        ViewUtil.setGone(confirmButton, selectedCount == 0);
    };

    /**
     * In folder mode, tapping a set makes it the current set and switches to the song list. The
     * song list is emptied first so the previous set's songs are not shown while updateViews
     * reloads data.
     */
    private final ItemClickListener setClickListener = new ItemClickListener() {
        public void onSetClick(MusicSet object, View view, int pos) {
            if (ClickGuard.canClick()) {
                if (!currentSet.equals(object)) {
                    currentSet = object;
                }
                musicAdapter.setSourceData(new ArrayList<>());
                currentAdapter = musicAdapter;
                updateViews();
            }
        }

        @Override
        public void onItemClick(Object t, View v, int position) {
            onSetClick((MusicSet) t, v, position);
        }
    };

    /**
     * The sort menu is always offered in folder mode; in song mode it appears only when the
     * current set is sortable.
     */
    private void updateSortMenuVisibility() {
        if (isFolderMode()) {
            sortMenuItem.setVisible(true);
        } else {
            sortMenuItem.setVisible(BackupTextFormatter.isSortable(currentSet));
        }
    }

    /**
     * Snapshot of the mode and sets at request time, so onDataLoaded can tell whether the result
     * still matches the current mode.
     */
    private static class RefreshParams {
        boolean folderMode;
        MusicSet currentSet;
        MusicSet rootSet;
    }

    /**
     * Only the fields for the requested mode are filled: folder mode sets favoriteList alone, song
     * mode sets the other three, and the rest stay null.
     */
    private static class RefreshResult {
        List<MusicSet> setList;
        List<Music> musicList;
        List<Music> folderList;
        List<MusicSet> favoriteList;
    }

    private static class AddSongsParams {
        List<Music> songs;
        MusicSet targetSet;
    }

    private static class AddSongsResult {
        boolean success;
        int count;
    }

    /**
     * An empty selection shows a toast and returns before any loading dialog appears. Otherwise
     * the selected items are copied into a new list, so later selection changes do not alter the
     * list being added.
     */
    private void confirmAddSongs() {
        AddSongsParams params = new AddSongsParams();
        if (musicAdapter.getSelectedCount() == 0) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        params.songs = new ArrayList<>(musicAdapter.getSelectedItems());
        params.targetSet = musicSet;
        LoadingDialog.show(this, getString(R.string.common_waiting));
        executeTask(params);
    }

    private boolean isFolderMode() {
        return currentAdapter == folderAdapter;
    }

    private boolean isAllSongsSet() {
        // Null-guarded check used to decide the switch icon and menu behaviour for the set with id
        // -6.
        return currentSet != null && currentSet.getId() == -6;
    }

    /**
     * Feeds the fast-scroll index bar the current data of whichever adapter is active; it is
     * called after filtering and after each load so the index matches the visible rows.
     */
    private void refreshList() {
        if (isFolderMode()) {
            indexBarHelper.setItems(folderAdapter.getDataList());
        } else {
            indexBarHelper.setItems(musicAdapter.getDataList());
        }
    }

    /**
     * Reapplies all mode-dependent UI after a mode or set change and always ends by requesting a
     * reload. The select-all banner and the empty-state image and text differ per mode.
     */
    private void updateViews() {
        if (isFolderMode()) {
            selectAllBanner.setVisibility(View.GONE);
            emptyView.setEmptyImage(R.drawable.folder_empty_image);
            emptyView.setEmptyText(getString(R.string.folder_is_empty));
        } else {
            selectAllBanner.setVisibility(View.VISIBLE);
            emptyView.setEmptyImage(R.drawable.music_empty_image);
            emptyView.setEmptyText(getString(R.string.music_empty));
        }
        if (isFolderMode() || isAllSongsSet()) {
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_music);
        } else {
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
        }
        // The watcher is detached while the adapter's own filter text is restored, so setText does
        // not fire afterTextChanged and filter again. The cursor is then moved to the end.
        searchEdit.removeTextChangedListener(this);
        searchEdit.setText(currentAdapter.getFilterText());
        searchEdit.setSelection(searchEdit.getText().length());
        searchEdit.addTextChangedListener(this);
        ViewUtil.setGone(searchClear, TextUtils.isEmpty(searchEdit.getText()));
        // Debug-only check that the list is showing one of the two known adapters.
        if (DebugConfig.debug) {
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (adapter != musicAdapter && adapter != folderAdapter) {
                ToastUtil.showText(this, "此处有问题，需要修改");
            }
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // The adapter is replaced only when it differs, so staying in the same mode does not reset
        // the list.
        if (adapter != currentAdapter) {
            recyclerView.setAdapter(currentAdapter);
        }
        // The empty state is cleared here and set again when the load result arrives.
        emptyView.setEmpty(false);

        updateSortMenuVisibility();

        loadData();
    }

    // 入口，传递过来的目标音乐集
    public static void start(Context context, MusicSet startSet) {
        Intent intent = new Intent(context, ActivityMusicSelect.class);
        intent.putExtra("KEY_MUSIC_SET", startSet);
        context.startActivity(intent);
    }

    /**
     * With update true the given list is used as is. With update false four fixed sets come first,
     * then the given list, and the target set is removed so it cannot be chosen as a source. For
     * example, three playlists give seven entries, or six if one of them is the target. The
     * selection stays -1 when currentSet is not found.
     */
    private void updateSetSpinner(List<MusicSet> list, boolean update) {
        setList.clear();
        if (update) {
            if (list != null) {
                setList.addAll(list);
            }
        } else {
            MusicSet all = BackupTextFormatter.getAllMusicSet(this);
            all.setName(getString(R.string.all_songs));
            setList.add(all);
            setList.add(BackupTextFormatter.getFavouriteSet(this));
            setList.add(BackupTextFormatter.getRecentlyAddedSet(this));
            setList.add(BackupTextFormatter.getRecentlyPlayedSet(this));
            if (list != null) {
                setList.addAll(list);
            }
            setList.remove(musicSet);// 将目标音乐集移除
        }

        String[] entries = new String[setList.size()];
        int index = -1;
        for (int i = 0; i < setList.size(); i++) {
            entries[i] = BackupTextFormatter.getDisplayName(setList.get(i));
            if (StringUtil.isEqual(currentSet, setList.get(i))) {
                index = i;
            }
        }
        setSpinner.setEntries(entries);
        setSpinner.setSelection(index);
    }

    private void showSortMenu(View anchor) {
        if (!isFolderMode()) {
            UiHelper.showSetSortDialog(this, currentSet, anchor);
        } else {
            UiHelper.showTimerDialog(this, anchor);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null or empty edit becomes "", and any other text is lower-cased before filtering. The
        // empty view and select-all group then follow the filtered item count.
        String text = StringUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        currentAdapter.setFilter(text);
        ViewUtil.setGone(searchClear, TextUtils.isEmpty(s));
        emptyView.setEmpty(currentAdapter.getItemCount() == 0);
        ViewUtil.setGone(selectAllGroup, currentAdapter.getItemCount() == 0);
        refreshList();
    }

    @Override
    public void loadData() {
        // Wraps the current mode and sets into RefreshParams and hands them to executeTask; the
        // result is handled in onDataLoaded.
        RefreshParams param = new RefreshParams();
        param.folderMode = isFolderMode();
        param.currentSet = currentSet;
        param.rootSet = musicSet;
        executeTask(param);
    }

    @Override
    protected void initView(View parent, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(parent.findViewById(R.id.status_bar_space));

        toolbar = parent.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_songs);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_music_select);
        switchMenuItem = toolbar.getMenu().findItem(R.id.menu_switch);
        sortMenuItem = toolbar.getMenu().findItem(R.id.menu_sort);
        switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
        // The switch item toggles mode. From folder mode, or from the set with id -6, it returns
        // to the song list with the saved allMusicSet. Otherwise it saves currentSet and enters
        // folder mode. Both branches end in updateViews.
        toolbar.setOnMenuItemClickListener(item -> {
            if (R.id.menu_switch == item.getItemId()) {
                if (isFolderMode() || isAllSongsSet()) {
                    currentAdapter = musicAdapter;
                    currentSet = allMusicSet;
                } else {
                    currentAdapter = folderAdapter;
                    allMusicSet = currentSet;
                }
                updateViews();
                KeyboardUtil.hideSoftInput(searchEdit, this);
            } else if (item.getItemId() == R.id.menu_sort) {
                // The sort menu is anchored to the toolbar view of the menu item and is skipped if
                // that view is not found.
                View anchor = toolbar.findViewById(item.getItemId());
                if (anchor != null) {
                    showSortMenu(anchor);
                }
            }
            return true;
        });
        selectAllBanner = parent.findViewById(R.id.select_all_banner);
        selectAllGroup = parent.findViewById(R.id.select_all_group);
        confirmButton = parent.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(v -> {
            if (ClickGuard.canClick()) {
                confirmAddSongs();
            }
        });

        // Both adapters are created once and reused across mode switches; the song list is the
        // starting mode.
        musicAdapter = new MusicSelectAdapter(getLayoutInflater());
        folderAdapter = new MusicSetSelectAdapter(getLayoutInflater());
        currentAdapter = musicAdapter;
        recyclerView = parent.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(currentAdapter);
        musicAdapter.setSelectionListener(sortListener);
        folderAdapter.setItemClickListener(setClickListener);

        emptyView = new EmptyStateView(recyclerView, parent.findViewById(R.id.layout_list_empty));
        selectAllIcon = parent.findViewById(R.id.main_info_selectall);
        selectAllIcon.setOnClickListener(this);
        searchClear = findViewById(R.id.search_edit_clear);
        searchClear.setOnClickListener(this);
        searchEdit = parent.findViewById(R.id.search_edit_text);
        // Search input is capped at 120 characters.
        EditTextStyle.setMaxLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);
        // Returning false leaves the editor's default handling of the action in place after the
        // keyboard is hidden.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtil.hideSoftInput(searchEdit, this);
            }
            return false;
        });
        setSpinner = parent.findViewById(R.id.main_info_spinner);
        // currentSet was set in initData, so this call relies on initData having run first.
        updateSetSpinner(null, currentSet.getId() == -6);
        setSpinner.setOnItemClickListener(this);
        RecyclerIndexBar indexBar = parent.findViewById(R.id.recyclerview_index);
        indexBarHelper = new FastScrollController(recyclerView, indexBar);
        // First load; its result fills the song list and rebuilds the spinner with the fetched set
        // list.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // The listed set and its saved copy both start as the all-music set.
        allMusicSet = currentSet = BackupTextFormatter.getAllMusicSet(this);
        if (getIntent() != null) {
            musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        // Without a target set this returns true right away and skips the superclass initData.
        if (musicSet == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected Object loadData(Object param) {
        if (param instanceof RefreshParams) {
            RefreshParams refreshParam = (RefreshParams) param;
            RefreshResult refreshResult = new RefreshResult();
            if (refreshParam.folderMode) {
                refreshResult.favoriteList = MusicDataManager.getInstance().getMusicSets(-6, true);
                return refreshResult;
            } else {
                refreshResult.folderList = MusicDataManager.getInstance().getMusicList(refreshParam.rootSet, true);
                refreshResult.musicList = MusicDataManager.getInstance().getMusicList(refreshParam.currentSet, true);
                if (refreshParam.currentSet.getId() == -6) {
                    refreshResult.setList = MusicDataManager.getInstance().getMusicSets(-6, true);
                } else {
                    refreshResult.setList = MusicDataManager.getInstance().getPlaylists(true);
                }
                return refreshResult;
            }
        }
        // Adds the songs to the target set. When the target has id 1, every added song gets status
        // 1 and the list is passed to AudioController. The count returned is the number of songs
        // requested.
        if (param instanceof AddSongsParams) {
            AddSongsParams addSongsParam = (AddSongsParams) param;
            AddSongsResult result = new AddSongsResult();
            MusicDataManager.getInstance().addMusicToSet(addSongsParam.songs, addSongsParam.targetSet);
            if (addSongsParam.targetSet.getId() == 1) {
                for (Music music : addSongsParam.songs) {
                    music.setStatus(1);
                }
                AudioController.getInstance().updateMusics(addSongsParam.songs);
            }
            result.success = true;
            result.count = addSongsParam.songs.size();
            return result;
        }
        return super.loadData(param);
    }

    @Override
    public void onBackPressed() {
        // Back from the song list of the set with id -6 returns to folder mode instead of leaving
        // the screen.
        if (!isFolderMode() && currentSet.getId() == -6) {
            currentAdapter = folderAdapter;
            updateViews();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing the text fires afterTextChanged, which resets the filter and the empty state.
        if (id == R.id.search_edit_clear) {
            searchEdit.setText("");
        } else if (id == R.id.main_info_selectall) {
            // The icon's selected state is toggled first and then applied to every song in
            // musicAdapter.
            v.setSelected(!v.isSelected());
            musicAdapter.selectAll(v.isSelected());
        }
    }

    @Override
    protected void onDestroy() {
        DialogHelper.dismissAll();
        if (indexBarHelper != null) {
            indexBarHelper.release();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A spinner choice changes only the listed set, not the mode, then refreshes the sort menu
        // and reloads.
        currentSet = setList.get(position);
        updateSortMenuVisibility();
        loadData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            KeyboardUtil.hideSoftInput(searchEdit, this);
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object object, View view) {
        if ("selectAll".equals(object)) {
            // Both branches build the same state list shape from getLayoutMode. The middle colour
            // is the text colour when primary equals accent, otherwise the accent colour.
            if (skinAttributes.getPrimaryColor() == skinAttributes.getAccentColor()) {
                int n = UiHelper.getLayoutMode(skinAttributes.isLightTheme());
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createColorStateList(n, skinAttributes.getTextColor(), n));
            } else {
                int n = UiHelper.getLayoutMode(skinAttributes.isLightTheme());
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createColorStateList(n, skinAttributes.getAccentColor(), n));
            }
            return true;
        } else if ("editTextBackground".equals(object)) {
            // Rounded 8dp background whose fill colour depends on whether the theme is light.
            ViewUtil.setBackground(view, DrawableUtils.createRoundRect(DensityUtils.dp2px(view.getContext(), 8.0f), skinAttributes.isLightTheme() ? 335544320 : 352321535));
            return true;
        } else if ("titleColor".equals(object)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinAttributes.getTextColor());
                ((TextView) view).setHintTextColor(ColorUtils.setAlphaComponent(skinAttributes.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinAttributes.getTextColor()));
            }
            return true;
        } else if ("selectBox".equals(object)) {
            if (view instanceof ImageView) {
                int n = UiHelper.getLayoutMode(skinAttributes.isDark());
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createColorStateList(n, skinAttributes.getAccentColor(), n));
            }
            return true;
        } else if ("buttonConfirm".equals(object)) {
            // Pill-shaped selector, with a 1000 corner radius, based on the accent colour.
            ViewUtil.setBackground(view, DrawableUtils.createRoundSelector(skinAttributes.getAccentColor(), 872415231, 1000.0f));
            return true;
        } else {
            return super.applySkin(skinAttributes, object, view);
        }
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        if (param instanceof RefreshParams) {
            RefreshParams refreshParam = (RefreshParams) param;
            RefreshResult refreshResult = (RefreshResult) result;
            // A refresh result is applied only if the screen is still in the mode it was requested
            // in, so a late result from the other mode is dropped.
            if (refreshParam.folderMode) {
                if (isFolderMode()) {
                    folderAdapter.setSourceData(refreshResult.favoriteList);
                    emptyView.setEmpty(currentAdapter.getItemCount() == 0);
                }
            } else {
                if (!isFolderMode()) {
                    // A sort style is looked up only for sortable sets; otherwise null is passed.
                    String sort = BackupTextFormatter.isSortable(refreshParam.currentSet) ? MusicPreferences.getInstance().getMusicSelectSortStyle(refreshParam.currentSet.getId(), true) : null;
                    musicAdapter.setMusicList(refreshResult.musicList, sort);
                    // Songs already in the target set are passed to setSelectedSongs after the
                    // list is set.
                    musicAdapter.setSelectedSongs(refreshResult.folderList);
                    emptyView.setEmpty(currentAdapter.getItemCount() == 0);
                    ViewUtil.setGone(selectAllGroup, currentAdapter.getItemCount() == 0);
                    // The spinner is rebuilt from the fetched set list, in update mode when the
                    // listed set has id -6.
                    updateSetSpinner(refreshResult.setList, refreshParam.currentSet.getId() == -6);
                }
            }
            refreshList();
        } else if (param instanceof AddSongsParams) {
            // After an add, the target set is returned as the result and the screen closes.
            DialogHelper.dismissAll();
            if (musicSet != null) {
                Intent data = new Intent();
                data.putExtra("KEY_MUSIC_SET", musicSet);
                setResult(RESULT_OK, data);
            }
            finish();
            AddSongsResult addResult = (AddSongsResult) result;
            if (addResult.success) {
                // The queue notification is posted after 1000 ms when more than 1000 songs were
                // added, otherwise with no delay. For example, 1500 songs wait 1000 ms, while
                // exactly 1000 songs post at once.
                MainHandler.getInstance().postDelayed(() -> AudioController.getInstance().notifyQueueUpdated(), addResult.count > 1000 ? 1000L : 0L);
            }
        }
    }

    @Override
    public void onThemeChanged(SkinAttributes attributes) {
        super.onThemeChanged(attributes);
        emptyView.applyTheme(attributes);
        // Reapplies the list divider style under its tag after the theme changes.
        ThemeManager.getInstance().applyStyle(recyclerView, DividerStyles.LIST_DIVIDER, "TAG_RECYCLER_DIVIDER");
    }
}
