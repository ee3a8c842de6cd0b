/*
 * Shows a multi-select screen over a list of music sets, such as albums or folders, and runs a
 * bulk action on the selection. start() filters the list, stores it in ArgsStore and launches the
 * screen. initView reads that list and any saved selection, marks the set it was launched from as
 * selected and scrolls to it, then wires the toolbar select-all toggle and the bottom buttons.
 * setList and selectedList are handed to the adapter, and every later change is followed by
 * notifyDataSetChanged. Bottom buttons turn the selected sets into musics on a background
 * executor, then dispatch by button id on the UI thread.
 */
package com.prisario.music.activity;

import builder.DefaultMusicSetBuilder;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MusicSetGridAdapter;
import app.audio.AudioController;
import app.audio.MusicUtil;
import app.billing.UiHelper;
import app.dialog.CommonDialog;
import app.dialog.builder.MusicPreferences;
import app.dialog.builder.MusicShareHelper;
import app.ui.EmptyStateView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.FastScrollController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.ListUtil;

import db.TaskExecutor;

import decoration.GridSpacingDecoration;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;

import app.util.ArgsStore;
import util.ClickGuard;
import util.ColorStateUtil;
import colors.ColorUtils;
import util.DensityUtils;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityMusicSetEdit extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ImageView selectAllView;

    /**
     * Defaults to ALBUM until initView reads the intent extra; it decides both the layout style
     * and the fast-scroll index.
     */
    private int setId = MusicSet.ALBUM;
    /**
     * Pixel offset for the launching set's row, used only in the first scroll in initView.
     */
    private int topOffset;
    /**
     * Sets shown on screen; filled from ArgsStore in initView and shrunk by removeSelectedItems.
     */
    private final ArrayList setList = new ArrayList<>();
    /**
     * Sets the user has ticked; select-all fills it with every entry of setList.
     */
    private final ArrayList selectedList = new ArrayList<MusicSet>();
    private MusicRecyclerView recyclerView;
    private MusicSetGridAdapter adapter;
    private RecyclerView.ItemDecoration itemDecoration;
    private FastScrollController indexBar;
    private EmptyStateView emptyView;
    private LinearLayoutManager layoutManager;

    /**
     * onClick passes includeChildren as true for add, delete and share, and false for play and
     * enqueue; it is forwarded unchanged to MusicUtil.collectMusics.
     */
    private void performActionOnSelected(final View view, final boolean includeChildren) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // The snapshot lets the background task work on a fixed selection even if the user keeps
        // toggling items meanwhile.
        final List selectedMusics = new ArrayList<>(selectedList);
        if (selectedMusics.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        showLoading(true);
        // Resolve the selected sets into their musics off the main thread
        TaskExecutor.getExecutor().execute(() -> {
            List musics = MusicUtil.collectMusics(selectedMusics, includeChildren);
            runOnUiThread(() -> {
                // The activity may have closed while the task ran; touching its views or fragment
                // manager then would fail.
                if (isDestroyed()) {
                    return;
                }
                showLoading(false);
                // Selected sets can resolve to no music at all, so the empty check is repeated
                // after resolution.
                if (musics.isEmpty()) {
                    ToastUtil.show(ActivityMusicSetEdit.this, R.string.select_musics_empty);
                    return;
                }
                handleBottomAction(view.getId(), musics);
            });
        });
    }

    /**
     * Only called with a non-empty list, which lets the single-share branch read index 0 without a
     * size check.
     */
    private void handleBottomAction(int action, List content) {
        if (action == R.id.main_info_play) {
            ToastUtil.showText(this, getString(R.string.edit_play_tips, content.size()));
            AudioController.getInstance().playMusicListAt(content, 0, 5);
        } else if (action == R.id.main_info_share) {
            if (content.size() > 1) {
                MusicShareHelper.shareMusics(this, content);
            } else {
                MusicShareHelper.shareMusic(this, (Music) content.get(0));
            }
        } else if (action == R.id.main_info_delete) {
            CommonDialog.newInstance(1, new DefaultMusicSetBuilder().setMusics(content))
                    .show(getSupportFragmentManager(), null);
        } else if (action == R.id.main_info_add) {
            // The result comes back through onActivityResult, which clears the selection when
            // request code 1 returns RESULT_OK.
            ActivityPlaylistSelect.start(this, content, 1);
        } else if (action == R.id.main_info_enqueue) {
            ToastUtil.showText(this, getString(R.string.enqueue_msg_count, content.size()));
            AudioController.getInstance().appendMusics(content);
        }
    }

    /**
     * Works on a copy so the caller's list is never modified. For folders the HIDDEN_FOLDERS and
     * DIRECTORY entries are removed by equality; a list holding only those two ends up empty and
     * shows the same toast instead of launching.
     */
    public static void start(Context context, int setId, List list, MusicSet set, int offset) {
        if (ListUtil.getSize(list) == 0) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;
        }
        List tempList = new ArrayList<>(list);
        if (setId == MusicSet.FOLDER) {
            tempList.remove(new MusicSet(MusicSet.HIDDEN_FOLDERS));
            tempList.remove(new MusicSet(MusicSet.DIRECTORY));
            if (ListUtil.getSize(tempList) == 0) {
                ToastUtil.show(context, R.string.playlist_is_empty);
                return;
            }
        }
        // Discard any selection left over from an earlier session
        ArgsStore.get("ActivityMusicSetEdit_SetList_Selected", true);
        // The list travels through ArgsStore rather than the intent, and initView reads it back
        // with the same key.
        ArgsStore.put("ActivityMusicSetEdit_SetList", tempList);
        Intent intent = new Intent(context, ActivityMusicSetEdit.class);
        intent.putExtra("ActivityMusicSetEdit_SetId", setId);
        intent.putExtra("ActivityMusicSetEdit_Set", set);
        intent.putExtra("ActivityMusicSetEdit_TopOffset", offset);
        context.startActivity(intent);
    }

    /**
     * These values must stay equal to the literal keys used in start(), which does not reference
     * the constants.
     */
    private final static String INTENT_SET_EDIT = "ActivityMusicSetEdit_Set";
    private final static String INTENT_SET_ID = "ActivityMusicSetEdit_SetId";
    private final static String INTENT_ITEM_OFFSET = "ActivityMusicSetEdit_TopOffset";
    private final static String ARGS_SET_LIST = "ActivityMusicSetEdit_SetList";
    private final static String ARGS_SET_LIST_SELECTED = "ActivityMusicSetEdit_SetList_Selected";

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Clearing first keeps a second run of initView from duplicating entries.
        setList.clear();
        selectedList.clear();
        List list = (List) ArgsStore.get(ARGS_SET_LIST, true);
        if (list != null) {
            setList.addAll(list);
        }
        // After recreation this holds the selection saved in onSaveInstanceState; on a fresh
        // launch start() has already emptied it.
        list = (List) ArgsStore.get(ARGS_SET_LIST_SELECTED, true);
        if (list != null) {
            selectedList.addAll(list);
        }
        int currentItem = -1;
        Intent intent = getIntent();
        if (intent != null) {
            MusicSet set = intent.getParcelableExtra(INTENT_SET_EDIT);
            if (set != null) {
                // A restored selection may already hold the launching set, so it is only added
                // once.
                if (!selectedList.contains(set)) {
                    selectedList.add(set);
                }
                // indexOf gives -1 when the set is absent from the list, which skips the initial
                // scroll.
                currentItem = setList.indexOf(set);
                topOffset = intent.getIntExtra(INTENT_ITEM_OFFSET, 0);
                // Removing the extra keeps a later run of initView on this same intent from
                // selecting the set again after the user deselected it.
                intent.removeExtra(INTENT_SET_EDIT);
            }
            setId = intent.getIntExtra(INTENT_SET_ID, MusicSet.ALBUM);
        }
        StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        View view = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(view, lp);
        selectAllView = view.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = (MusicRecyclerView) rootView.findViewById(R.id.recyclerview);
        adapter = new MusicSetGridAdapter(this, recyclerView, setList, selectedList);
        // updateLayoutManager calls adapter.setGridMode, so the adapter must exist before this
        // call.
        updateLayoutManager();
        recyclerView.setAdapter(adapter);
        if (currentItem != -1) {
            // The offset scroll places the row where the caller had it; the posted plain scroll
            // runs after the current layout pass so the row ends up on screen.
            layoutManager.scrollToPositionWithOffset(currentItem, topOffset);
            final int position = currentItem;
            recyclerView.post(() -> layoutManager.scrollToPosition(position));
        }
        indexBar = new FastScrollController(recyclerView, (RecyclerIndexBar) rootView.findViewById(R.id.recyclerview_index));
        emptyView = new EmptyStateView(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.music_empty));
        // Needs both indexBar and emptyView, so it comes after they are built.
        updateEmptyState();

        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_share).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        updateSelectionTitle();
    }

    /**
     * Also rebuilds the fast-scroll index from the current setList, so it must run after every
     * change to that list.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyView.show();
        } else {
            emptyView.hide();
        }
        indexBar.updateIndex(setId, setList);
    }

    /**
     * Folders always use the list style (0); other set types read their style from preferences,
     * and style 1 means grid. Grid uses 3 columns in landscape and 2 in portrait.
     */
    public void updateLayoutManager() {
        if (recyclerView == null) {
            return;
        }
        int layoutStyle;
        if (setId == MusicSet.FOLDER) {
            layoutStyle = 0;
        } else {
            layoutStyle = MusicPreferences.getInstance().getViewAs(setId);
        }
        // Removing the old decoration first stops repeated calls from stacking grid spacing.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration = null;
        }
        if (layoutStyle == 1) {
            applyItemDecoration();
            layoutManager = new GridLayoutManager(this, isLandscape ? 3 : 2);
            adapter.setGridMode(true);
        } else {
            // Undoes the padding that applyItemDecoration sets for grid mode.
            recyclerView.setPadding(0, 0, 0, 0);
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            adapter.setGridMode(false);
        }
        // Checkboxes are shown in landscape and hidden in portrait, in both layout styles.
        adapter.setShowCheckBox(isLandscape);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the playlist picker opened from handleBottomAction; once it succeeds
        // the selection is dropped.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
        }
    }

    /**
     * Landscape gets 16dp horizontal and 8dp vertical spacing, portrait 2dp both ways. The same
     * values go into the recycler padding so the outer edges match the gaps between items.
     */
    private void applyItemDecoration() {
        int space;
        int verticalSpace;
        if (isLandscape) {
            space = DensityUtils.dp2px(this, 16f);
            verticalSpace = DensityUtils.dp2px(this, 8f);
        } else {
            space = DensityUtils.dp2px(this, 2f);
            verticalSpace = DensityUtils.dp2px(this, 2f);
        }
        itemDecoration = new GridSpacingDecoration(space, verticalSpace);
        recyclerView.setPadding(space, verticalSpace, space, verticalSpace);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_set_edit;
    }

    /**
     * Both lists go back into ArgsStore under the keys initView reads, which is how the list and
     * the selection survive recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArgsStore.put(ARGS_SET_LIST, setList);
        ArgsStore.put(ARGS_SET_LIST_SELECTED, selectedList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_info_add:
            case R.id.main_info_delete:
            case R.id.main_info_share:
                performActionOnSelected(v, true);
                break;
            case R.id.main_info_play:
            case R.id.main_info_enqueue:
                performActionOnSelected(v, false);
                break;
            case R.id.main_info_selectall:
                // Toggling flips between all selected and none: from unselected, selectedList
                // becomes every entry of setList; tapping again empties it.
                v.setSelected(!v.isSelected());
                selectedList.clear();
                if (v.isSelected()) {
                    selectedList.addAll(setList);
                }
                adapter.notifyDataSetChanged();
                updateSelectionTitle();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the toggle, empties the selection and refreshes the title and rows; used after a
     * successful playlist add and after removal.
     */
    public void clearSelection() {
        selectAllView.setSelected(false);
        selectedList.clear();
        updateSelectionTitle();
        adapter.notifyDataSetChanged();
    }

    public void updateSelectionTitle() {
        int size = selectedList.size();
        // The toggle shows selected only for a full, non-empty selection, so 0 of 0 items leaves
        // it off.
        selectAllView.setSelected(!selectedList.isEmpty() && size == adapter.getItemCount());
        // Exactly one selected item takes the singular string; 0 and 2 or more take the plural
        // one.
        if (size == 1) {
            toolbar.setTitle(getString(R.string.item_selected, size));
        } else {
            toolbar.setTitle(getString(R.string.items_selected, size));
        }
    }

    /**
     * removeAll must run before clearSelection, since clearing first would leave nothing to
     * remove.
     */
    public void removeSelectedItems() {
        setList.removeAll(selectedList);
        clearSelection();
        updateEmptyState();
    }

    /**
     * Each handled tag returns true; unknown tags fall through to the base class.
     */
    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            // When the primary and accent colours are equal, the two-state tint uses the secondary
            // text and text colours; otherwise it uses the text and accent colours.
            ColorStateList color = skinAttributes.getPrimaryColor() == skinAttributes.getAccentColor() ? ColorStateUtil.twoStateList(skinAttributes.getSecondaryTextColor(), skinAttributes.getTextColor()) : ColorStateUtil.twoStateList(skinAttributes.getTextColor(), skinAttributes.getAccentColor());
            ImageViewCompat.setImageTintList((ImageView) view, color);
            return true;
        } else if ("bottomDivider".equals(tag)) {
            // The divider colour is set only for the light default theme; other themes keep the
            // layout's background.
            if (skinAttributes.isLightTheme() && skinAttributes.isDefaultTheme()) {
                view.setBackgroundColor(0x1A000000);
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtil.setBackground(view, DrawableUtils.createSelector(0, skinAttributes.getPressedColor()));
            return true;
        } else if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorStateUtil.threeStateList(skinAttributes.getTextColor(), skinAttributes.getTextColor(), skinAttributes.getSecondaryTextColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.threeStateList(skinAttributes.getTextColor(), skinAttributes.getTextColor(), skinAttributes.getSecondaryTextColor()));
            }
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }

    /**
     * Only grid mode needs work, because its spacing, column count and checkbox flag depend on
     * isLandscape; list mode is left as is.
     */
    @Override
    protected void onOrientationChanged(boolean useSidebar) {
        super.onOrientationChanged(useSidebar);
        if (adapter == null || !adapter.gridMode) {
            return;
        }
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        // applyItemDecoration stores the new decoration in itemDecoration, so the next call can
        // remove it.
        applyItemDecoration();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanCount(isLandscape ? 3 : 2);
        }
        adapter.setShowCheckBox(isLandscape);
        if (indexBar != null) {
            indexBar.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Hides any loading indicator a pending background task left showing before the activity
        // goes away.
        showLoading(false);
        if (indexBar != null) {
            indexBar.release();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isHighlighted(SkinAttributes skinAttributes) {
        int color = getStatusBarColor(skinAttributes);
        // Below alpha 0xCC (204 of 255) the status bar colour is treated as mostly see-through, so
        // lightness follows the theme instead of the colour.
        if (Color.alpha(color) < 0xCC) {
            return skinAttributes.isLightTheme();
        }
        return ColorUtils.isLightColor(color);
    }

    @Override
    protected int getStatusBarColor(SkinAttributes skinAttributes) {
        return super.getStatusBarColor(skinAttributes);
    }
}
