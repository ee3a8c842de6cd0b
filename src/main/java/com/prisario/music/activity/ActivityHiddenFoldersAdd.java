/*
 * Lets the user pick folders or single songs and mark them hidden, using a selectable adapter that
 * works in one of two modes. Mode 0 lists music sets loaded under the "LOAD_FOLDER" tag. Any other
 * mode lists songs loaded under "LOAD_MUSIC", and switchMode flips between the two, carries over
 * the search keyword and reloads. Typing in the search box filters the adapter by a lowercased
 * keyword, and each load or filter change recomputes the empty view. The confirm button shows only
 * while something is selected; pressing it hides the selection on a background runner and then
 * posts a completion task to the UI thread.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HiddenFoldersAddAdapter;
import app.adapter.HiddenFoldersCoverAdapter;
import app.audio.AudioController;
import app.billing.UiHelper;
import decoration.ListDividerDecoration;
import skin.SkinAttributes;
import skin.ThemeColors;
import app.theme.ThemeManager;
import app.ui.EmptyStateView;
import hidden.HiddenItem;
import hidden.HiddenFolderItem;
import hidden.HiddenMusicItem;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import data.AsyncRunner;
import data.MusicDataManager;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import util.ClickGuard;
import util.ColorStateUtil;
import util.DensityUtils;
import util.DrawableUtils;
import util.EditTextStyle;
import util.KeyboardUtil;
import util.StatusBarUtil;
import util.StringUtil;
import util.ToastUtil;
import util.ViewUtil;

public class ActivityHiddenFoldersAdd extends BaseActivity implements TextWatcher {

    private MusicRecyclerView recyclerView;
    private ImageView searchClear;
    private EditText searchEdit;
    private MenuItem switchMenuItem;
    private EmptyStateView emptyLayout;
    private HiddenFoldersAddAdapter folderAdapter;
    private TextView confirmButton;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFoldersAdd.class));
    }

    /**
     * Picks the empty-state picture and text from the adapter's current mode: folder wording for
     * mode 0, music wording otherwise. The view is hidden as soon as the adapter has any item, so
     * callers run this after every list or keyword change.
     */
    private void updateEmptyView() {
        if (folderAdapter.getItemCount() == 0) {
            if (folderAdapter.getMode() == 0) {
                emptyLayout.setEmptyImage(R.drawable.folder_empty_image);
                emptyLayout.setEmptyText(getString(R.string.folder_is_empty));
            } else {
                emptyLayout.setEmptyImage(R.drawable.music_empty_image);
                emptyLayout.setEmptyText(getString(R.string.music_empty));
            }
            emptyLayout.show();
        } else {
            emptyLayout.hide();
        }
    }

    private void hideSelected() {
        // The selection is copied before the background task starts, so taps in the list while the
        // task runs cannot change what gets hidden. An empty selection stops here with a toast and
        // starts no task.
        final List<HiddenItem> selected = new ArrayList<>(folderAdapter.getSelectedItems());
        if (selected.isEmpty()) {
            ToastUtil.show(this, R.string.nothing_selected);
            return;
        }
        AsyncRunner.execute(() -> {
            List<MusicSet> searchSetList = new ArrayList<>();
            List<Music> searchMusicList = new ArrayList<>();
            // Items are split by type: anything that is not a HiddenMusicItem is cast to
            // HiddenFolderItem, so the adapter must only hand out these two kinds.
            for (HiddenItem baseWrapper : selected) {
                if (baseWrapper instanceof HiddenMusicItem) {
                    searchMusicList.add(((HiddenMusicItem) baseWrapper).getMusic());
                } else {
                    searchSetList.add(((HiddenFolderItem) baseWrapper).getMusicSet());
                }
            }
            // Folders are first marked hidden in the data manager and only then reported to the
            // audio controller by path. For example, two selected sets produce a path list with
            // two entries.
            if (!searchSetList.isEmpty()) {
                MusicDataManager.getInstance().setMusicSetsHidden(searchSetList, true);
                List<String> pathList = new ArrayList<>(searchSetList.size());
                for (MusicSet musicSet : searchSetList) {
                    pathList.add(musicSet.getPath());
                }
                AudioController.getInstance().onFoldersHidden(pathList);
            }
            // Songs follow the same order: first the hidden flag is stored, then the audio
            // controller is told.
            if (!searchMusicList.isEmpty()) {
                MusicDataManager.getInstance().setMusicsHidden(searchMusicList, true);
                AudioController.getInstance().onMusicsHidden(searchMusicList);
            }
            // The completion task is posted back to the main thread because this block runs on the
            // AsyncRunner thread.
            runOnUiThread(new HideCompletedTask(this));
        });
    }

    /**
     * The keyboard is closed first so it does not stay over the list after the swap.
     */
    private void switchMode() {
        KeyboardUtil.hideKeyboard(searchEdit, this);
        if (folderAdapter.getMode() == 0) {
            // Leaving mode 0 keeps whatever was typed, lowercased to match afterTextChanged, or
            // uses an empty string when nothing was typed, so the new list opens already filtered.
            String keyword = EditTextStyle.getText(searchEdit, true);
            if (!StringUtil.isEmpty(keyword)) {
                keyword = keyword.toLowerCase();
            } else {
                keyword = "";
            }
            folderAdapter.setMode(1, keyword);
            ((View) searchEdit.getParent()).setVisibility(View.VISIBLE);
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
            emptyLayout.setEmptyImage(R.drawable.folder_empty_image);
            emptyLayout.setEmptyText(getString(R.string.no_hidden_folders));
        } else {
            folderAdapter.setMode(0, "");
            ((View) searchEdit.getParent()).setVisibility(View.GONE);
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_music);
            emptyLayout.setEmptyImage(R.drawable.music_empty_image);
            emptyLayout.setEmptyText(getString(R.string.music_empty));
        }
        // Reapplies the theme from the root view after the icon and visibility changes above, then
        // reloads the list for the new mode.
        ThemeManager.getInstance().applyTheme(rootView, this);
        loadData();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Null or empty text becomes an empty keyword; other text is lowercased, the same as the
        // keyword built in switchMode. The clear icon is hidden whenever the box is empty.
        String keyword = StringUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        folderAdapter.updateKeyword(keyword);
        ViewUtil.setHidden(searchClear, TextUtils.isEmpty(s));
        updateEmptyView();
    }

    @Override
    public void loadData() {
        // The tag string chosen here must match the ones checked in loadData(Object) and
        // onDataLoaded. Otherwise the load falls through to the base class and the adapter is
        // never filled.
        if (folderAdapter.getMode() == 0) {
            executeTask("LOAD_FOLDER");
        } else {
            executeTask("LOAD_MUSIC");
        }
    }

    @Override
    protected void initView(View target, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders_add);
        switchMenuItem = toolbar.getMenu().findItem(R.id.menu_switch);
        // Only the switch item is consumed; returning false for other items leaves them to default
        // handling.
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (R.id.menu_switch == menuItem.getItemId()) {
                switchMode();
                return true;
            }
            return false;
        });
        confirmButton = target.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(view -> {
            if (ClickGuard.canClick()) {
                hideSelected();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        folderAdapter = new HiddenFoldersCoverAdapter(this);
        // The confirm button stays hidden while the selection count is zero, so the empty check in
        // hideSelected is a second guard.
        folderAdapter.setSelectionListener(itemCount -> ViewUtil.setHidden(confirmButton, itemCount == 0));
        recyclerView.setAdapter(folderAdapter);
        // Dividers start 96 dp from the leading edge, converted to pixels for this screen's
        // density.
        recyclerView.addItemDecoration(new ListDividerDecoration().setStartOffset(DensityUtils.dp2px(this, 96.0f)));

        emptyLayout = new EmptyStateView(recyclerView, findViewById(R.id.layout_list_empty));
        emptyLayout.setShowEmptyButton(false);
        emptyLayout.setEmptyImage(R.drawable.folder_empty_image);
        emptyLayout.setEmptyText(getString(R.string.no_hidden_folders));

        searchClear = findViewById(R.id.search_edit_clear);
        // Clearing the text goes through afterTextChanged, so the filter, the clear icon and the
        // empty view update as well.
        searchClear.setOnClickListener(view -> searchEdit.setText(""));
        searchEdit = target.findViewById(R.id.search_edit_text);
        EditTextStyle.setMaxLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);
        // The first load runs only after the adapter, the empty view and the search box exist,
        // since onDataLoaded and afterTextChanged use all three.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders_add;
    }

    @Override
    protected Object loadData(Object currentTag) {
        // Gets the tag passed to executeTask and returns the raw list for that mode; unknown tags
        // go to the base class.
        if ("LOAD_FOLDER".equals(currentTag)) {
            return MusicDataManager.getInstance().getMusicSets(-6);
        } else if ("LOAD_MUSIC".equals(currentTag)) {
            return MusicDataManager.getInstance().getMusicList(-1);
        }
        return super.loadData(currentTag);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing window focus closes the soft keyboard.
        if (!hasFocus) {
            KeyboardUtil.hideKeyboard(searchEdit, this);
        }
    }

    @Override
    public boolean applySkin(SkinAttributes attributes, Object flag, View view) {
        // Each matched flag returns true to report the view as handled; flags that match nothing
        // go to the base class.
        if ("selectAll".equals(flag)) {
            ColorStateList tintList;
            // When primary and accent are the same color, the selected-state tint uses the icon
            // and text colors. Otherwise it pairs the theme's default icon color with the accent.
            if (attributes.getPrimaryColor() == attributes.getAccentColor()) {
                tintList = ColorStateUtil.createSelectedColors(attributes.getIconColor(), attributes.getTextColor());
            } else {
                tintList = ColorStateUtil.createSelectedColors(
                        ThemeColors.getDefaultIconColor(attributes.isLightTheme()), attributes.getAccentColor());
            }
            ImageViewCompat.setImageTintList((ImageView) view, tintList);
            return true;
        } else if ("editTextBackground".equals(flag)) {
            // The search field background is an 8 dp rounded rectangle in black with alpha 0x14
            // (20 of 255) on light themes and white with the same alpha on dark ones.
            ViewUtil.setBackground(view, DrawableUtils.createRoundRect(DensityUtils.dp2px(view.getContext(), 8.0f),
                    attributes.isLightTheme() ? 0x14000000 : 0x14FFFFFF));
            return true;
        } else if ("titleColor".equals(flag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(attributes.getTextColor());
                // Hint text reuses the text color at alpha 128, about half opacity.
                textView.setHintTextColor(ColorUtils.setAlphaComponent(attributes.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(attributes.getTextColor()));
            }
            return true;
        } else if ("selectBox".equals(flag)) {
            if (view instanceof ImageView) {
                int layoutMode = UiHelper.getLayoutMode(attributes.isDark());
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorStateUtil.createColorStateList(layoutMode, attributes.getAccentColor(), layoutMode));
            }
            return true;
        } else if ("buttonConfirm".equals(flag)) {
            ViewUtil.setBackground(view, DrawableUtils.createSelector(attributes.getAccentColor(), 0x33FFFFFF, 1000));
            return true;
        }
        return super.applySkin(attributes, flag, view);
    }

    @Override
    protected void onDataLoaded(Object currentTag, Object data) {
        // Each cast must match the type that loadData(Object) returns for the same tag.
        if ("LOAD_FOLDER".equals(currentTag)) {
            folderAdapter.setMusicSetList((List<MusicSet>) data);
        } else if ("LOAD_MUSIC".equals(currentTag)) {
            folderAdapter.setMusicList((List<Music>) data);
        }
        updateEmptyView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
