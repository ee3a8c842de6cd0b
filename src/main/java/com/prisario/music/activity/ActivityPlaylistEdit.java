/*
 * Lets the user pick among editable playlists and act on the picks: play, enqueue, add their songs
 * to other playlists, share, or delete. The static start filters the caller's sets and passes them
 * through ArgsStore, and initView reads them back into two lists: every shown playlist and the
 * selected subset, both handed to the adapter. Song actions copy the selection and give it to
 * MusicLoadTask on an executor, which calls onMenuAction back on the UI thread. Deletion runs on
 * AsyncRunner and updates the lists through the main handler. onSaveInstanceState writes both
 * lists back to ArgsStore for the next initView.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import dialog.AlertDialog;
import dialog.DialogHelper;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.billing.UiHelper;

import db.TaskExecutor;

import data.AsyncRunner;
import data.MusicDataManager;

import popup.MusicSetSharePopup;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.DialogBuilders;

import app.audio.AudioController;

import app.event.MusicSetUpdateEvent;
import app.event.PlaylistsChanged;

import com.prisario.music.view.recycle.ItemTouchCallback;

import skin.SkinAttributes;

import loading.LoadingDialog;

import app.util.ArgsStore;
import util.ClickGuard;
import util.ColorStateUtil;
import util.DrawableUtils;
import util.MainHandler;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import app.ui.EmptyStateView;

import app.adapter.PlaylistEditAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Activity for editing playlists: selecting them to play, enqueue, add to another list or delete.
 */
public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener {

    private ImageView selectAllButton;
    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private PlaylistEditAdapter adapter;
    private ItemTouchHelper touchHelper;
    private EmptyStateView emptyViewHelper;
    /**
     * Every shown playlist. It is final and changed in place, and this same instance is handed to
     * the adapter.
     */
    private final ArrayList playlists = new ArrayList();
    /**
     * The chosen subset of playlists, also handed to the adapter. It is emptied by clearSelection,
     * by select-all being turned off and after a deletion.
     */
    private final ArrayList selectedPlaylists = new ArrayList();

    /**
     * Keeps only sets whose id is above MusicSet.FAVOURITE. For example, of three sets where one
     * has exactly the FAVOURITE id, two are passed on. If none remain, a toast is shown and no
     * activity starts.
     */
    public static void start(Context context, List list) {
        ArrayList editablePlaylists = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            MusicSet musicSet = (MusicSet) it.next();
            if (musicSet.getId() > MusicSet.FAVOURITE) {
                editablePlaylists.add(musicSet);
            }
        }
        if (editablePlaylists.isEmpty()) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;
        }
        // Drop any stale selection left in the store
        ArgsStore.get("ActivityPlaylistEdit_SetList_Selected", true);
        // The list travels through ArgsStore rather than the Intent, and initView reads it back
        // under the same key.
        ArgsStore.put("ActivityPlaylistEdit_SetList", editablePlaylists);
        context.startActivity(new Intent(context, ActivityPlaylistEdit.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        // Both lists are cleared and then refilled from ArgsStore. A null from the store leaves a
        // list empty, and updateEmptyState then shows the empty view.
        playlists.clear();
        selectedPlaylists.clear();
        List storedPlaylists = (List) ArgsStore.get("ActivityPlaylistEdit_SetList", true);
        if (storedPlaylists != null) {
            playlists.addAll(storedPlaylists);
        }
        List storedSelected = (List) ArgsStore.get("ActivityPlaylistEdit_SetList_Selected", true);
        if (storedSelected != null) {
            selectedPlaylists.addAll(storedSelected);
        }

        StatusBarUtil.applyStatusBarHeight(root.findViewById(R.id.status_bar_space));
        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The select-all icon is inflated with no parent and added to the toolbar itself, pinned
        // to the end and centered vertically.
        View selectAllView = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllView, layoutParams);
        selectAllButton = selectAllView.findViewById(R.id.main_info_selectall);
        selectAllButton.setOnClickListener(this);
        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Dragging by long press is turned off, but the helper is still attached and handed to the
        // adapter.
        ItemTouchCallback touchCallback = new ItemTouchCallback(null);
        touchCallback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        adapter = new PlaylistEditAdapter(this, recyclerView, touchHelper, playlists, selectedPlaylists);
        recyclerView.setAdapter(adapter);
        emptyViewHelper = new EmptyStateView(recyclerView, (ViewStub) root.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setEmptyText(getString(R.string.playlist_is_empty));
        // updateEmptyState and updateTitle read adapter counts, so they run only after the adapter
        // is set.
        updateEmptyState();
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        updateTitle();
    }

    @Override
    protected int getStatusBarColor(SkinAttributes skinAttributes) {
        return super.getStatusBarColor(skinAttributes);
    }

    @Override
    protected Object loadData(Object args) {
        // Ignores args and builds a map from playlist id to a freshly loaded set, so onDataLoaded
        // can look sets up by id.
        List musicSets = MusicDataManager.getInstance().getPlaylists(false);
        HashMap setsById = new HashMap();
        Iterator it = musicSets.iterator();
        while (it.hasNext()) {
            MusicSet set = (MusicSet) it.next();
            setsById.put(set.getId(), set);
        }
        return setsById;
    }

    @Override
    protected void onDataLoaded(Object loadId, Object data) {
        // Only the music count is copied over. A shown playlist whose id is missing from the map
        // keeps its old count. The adapter is null-checked before the rows are refreshed.
        Iterator it = playlists.iterator();
        while (it.hasNext()) {
            MusicSet set = (MusicSet) it.next();
            MusicSet update = (MusicSet) ((HashMap) data).get(set.getId());
            if (update != null) {
                set.setMusicCount(update.getMusicCount());
            }
        }
        PlaylistEditAdapter editAdapter = adapter;
        if (editAdapter != null) {
            editAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved through ArgsStore, not the Bundle. initView reads these same keys back after the
        // activity is recreated.
        ArgsStore.put("ActivityPlaylistEdit_SetList", playlists);
        ArgsStore.put("ActivityPlaylistEdit_SetList_Selected", selectedPlaylists);
    }

    @Override
    public boolean applySkin(SkinAttributes skin, Object tag, View view) {
        // Each known tag returns true, so the base skinning is skipped for it. Any other tag falls
        // through to super.
        if ("selectAll".equals(tag)) {
            // When the primary and accent colors are equal, the tint pair switches from icon and
            // accent to text and icon colors.
            ColorStateList tint = skin.getPrimaryColor() == skin.getAccentColor() ?
                    ColorStateUtil.createStateList(skin.getTextColor(), skin.getIconColor()) :
                    ColorStateUtil.createStateList(skin.getIconColor(), skin.getAccentColor());
            ImageViewCompat.setImageTintList((ImageView) view, tint);
            return true;
        } else if ("bottomDivider".equals(tag)) {
            // Only a dark default theme gets the translucent dark divider. Other themes leave the
            // background untouched but still return true.
            if (skin.isDark() && skin.isDefaultTheme()) {
                view.setBackgroundColor(0x1a000000);
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtil.setBackground(view, DrawableUtils.createRipple(0, skin.getRippleColor()));
            return true;
        } else if (!"bottomMenuText".equals(tag)) {
            return super.applySkin(skin, tag, view);
        } else {
            // Text views get a text color state list and image views get a tint. Any other view
            // type is left unchanged.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(
                        ColorStateUtil.createStateList(skin.getIconColor(), skin.getIconColor(), skin.getTextColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorStateUtil.createStateList(skin.getIconColor(), skin.getIconColor(), skin.getTextColor()));
            }
            return true;
        }
    }

    /**
     * Resets the toggle, the selection, the title and the rows. It is called after enqueue, after
     * play and after a successful add-to-list result.
     */
    public void clearSelection() {
        selectAllButton.setSelected(false);
        selectedPlaylists.clear();
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_info_add:
                // Add passes true for addOnly. Play and enqueue share the false path and are told
                // apart later by the view id in onMenuAction.
                collectMusicsAndRun(v, true);
                break;
            case R.id.main_info_delete:
                // ClickGuard gates repeated taps before the confirmation dialog opens.
                if (ClickGuard.isAllowed()) {
                    showDeleteConfirm();
                }
                break;
            case R.id.main_info_enqueue:
            case R.id.main_info_play:
                collectMusicsAndRun(v, false);
                break;
            case R.id.main_info_more:
                if (selectedPlaylists.isEmpty()) {
                    ToastUtil.show(this, R.string.playlist_is_empty);
                } else {
                    // The popup gets its own copy of the selection, so later changes here do not
                    // alter it.
                    new MusicSetSharePopup(this, new ArrayList(selectedPlaylists)).show(v);
                }
                break;
            case R.id.main_info_selectall:
                // Toggling the button either fills the selection with every playlist or leaves it
                // empty. For example, with 4 playlists the title then counts 4 or 0.
                v.setSelected(!v.isSelected());
                selectedPlaylists.clear();
                if (v.isSelected()) {
                    selectedPlaylists.addAll(playlists);
                }
                adapter.notifyDataSetChanged();
                updateTitle();
                break;
        }
    }

    private void collectMusicsAndRun(View view, boolean addOnly) {
        // The selection is copied before it goes to the executor thread, which then works on a
        // fixed snapshot while the UI may keep changing the live list.
        ArrayList selected = new ArrayList(selectedPlaylists);
        TaskExecutor.getExecutor().execute(new MusicLoadTask(this, selected, addOnly, view));
    }

    /**
     * Called on the UI thread with the collected songs. Add opens the playlist picker with request
     * code 1 and keeps the selection until onActivityResult. Enqueue and play act at once and then
     * clear the selection.
     */
    final void onMenuAction(int id, List musics) {
        if (id == R.id.main_info_add) {
            ActivityPlaylistSelect.start(this, musics, 1);
        } else if (id == R.id.main_info_enqueue) {
            ToastUtil.showMessage(this, getString(R.string.enqueue_msg_count, musics.size()));
            AudioController.getInstance().appendMusics(musics);
            clearSelection();
        } else if (id == R.id.main_info_play) {
            ToastUtil.showMessage(this, getString(R.string.edit_play_tips, musics.size()));
            AudioController.getInstance().playMusicListAt(musics, 0, 5);
            clearSelection();
        }
    }

    /**
     * An empty selection only shows a toast. A single selected playlist is named in the message;
     * more than one shows a count, so 3 selected gives the plural string with 3.
     */
    private void showDeleteConfirm() {
        if (selectedPlaylists.isEmpty()) {
            ToastUtil.show(this, R.string.playlist_is_empty);
            return;
        }
        AlertDialog.Builder builder = DialogBuilders.createBuilder(this);
        builder.title = getString(R.string.delete_playlist);
        if (selectedPlaylists.size() == 1) {
            builder.message = getString(R.string.delete_playlist_x, ((MusicSet) selectedPlaylists.get(0)).getName());
        } else {
            builder.message = getString(R.string.delete_x_playlists, selectedPlaylists.size());
        }
        builder.positiveText = getString(R.string.ok);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                showLoading();
                // The playlists to delete are copied at confirm time, so the background delete and
                // the later removeAll use the same fixed list.
                final List toDelete = new ArrayList(selectedPlaylists);
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDataManager.getInstance().deleteMusicSets(toDelete);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Back on the main thread, the selection is cleared, the deleted
                                // sets are removed, the rows are refreshed and only then are the
                                // title and empty view updated. PlaylistsChanged is sent through
                                // AudioController last.
                                dismissLoading();
                                selectedPlaylists.clear();
                                playlists.removeAll(toDelete);
                                adapter.notifyDataSetChanged();
                                updateTitle();
                                updateEmptyState();
                                AudioController.getInstance().notifyListeners(new PlaylistsChanged());
                            }
                        });
                    }
                });
            }
        };
        AlertDialog.show(this, builder);
    }

    private void showLoading() {
        LoadingDialog.show(this, getString(R.string.common_loading));
    }

    private void dismissLoading() {
        DialogHelper.dismiss();
    }

    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyViewHelper.show();
        } else {
            emptyViewHelper.hide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the add path of onMenuAction. Only a RESULT_OK answer clears the
        // selection and calls loadData again, so the shown music counts can be refreshed.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
            loadData();
        }
    }

    public void updateTitle() {
        int count = selectedPlaylists.size();
        // Select-all shows as selected only when the selection is non-empty and equals the item
        // count, so 3 of 3 selects it but 0 of 0 does not. A count of exactly 1 uses the singular
        // title string.
        selectAllButton.setSelected(!selectedPlaylists.isEmpty() && count == adapter.getItemCount());
        if (count == 1) {
            toolbar.setTitle(getString(R.string.playlist_selected, count));
        } else {
            toolbar.setTitle(getString(R.string.playlists_selected, count));
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // A rename event updates the name of the first playlist with the same id and then stops.
        // Other events only reach super.
        if (event instanceof MusicSetUpdateEvent) {
            MusicSet updated = ((MusicSetUpdateEvent) event).getMusicSet();
            Iterator it = playlists.iterator();
            while (true) {
                if (it.hasNext()) {
                    MusicSet item = (MusicSet) it.next();
                    if (item.getId() == updated.getId()) {
                        item.setName(updated.getName());
                        adapter.notifyDataSetChanged();
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }
}
