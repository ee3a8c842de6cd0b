/*
 * Fills a row of action buttons for a multi-select editing screen and performs the chosen action
 * on the selected music. bindMenu builds an item list that depends on the set's id, binds the
 * first items to the container's children and keeps the list, because items from index 5 on open
 * in a popup through "more". Clicks from the row and from the popup both reach onMenuItemClick. It
 * turns the selection into a list with collectMusics and hands it to the player, a confirmation
 * dialog, sharing, the playlist picker or background database work. bindMenu must run before any
 * "more" click, since menuItems is null until then.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.billing.UiHelper;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.CommonDialog;
import app.dialog.builder.MusicShareHelper;
import app.audio.AudioController;
import builder.DefaultMusicSetBuilder;
import data.AsyncRunner;
import data.MusicDataManager;
import loading.LoadingDialog;
import dialog.DialogHelper;
import popup.ItemMenuPopup;
import popupwindow.OperationItem;
import listener.ItemClickListener;
import util.ClickGuard;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MusicEditMenu implements ItemClickListener {
    private final ActivityEdit activity;
    private final MusicSet musicSet;
    private final ViewGroup container;
    private List menuItems;

    public MusicEditMenu(ActivityEdit activity, MusicSet musicSet, ViewGroup container) {
        this.activity = activity;
        this.musicSet = musicSet;
        this.container = container;
    }

    /**
     * Id 1 gets five items, -9 gets seven, and every other id gets eight. Because id 1 is matched
     * first, the "> 0" test covers positive ids other than 1. In the last two lists "more" is at
     * index 4, which onMenuItemClick relies on when it takes the items from index 5 for the popup.
     */
    private List buildMenuItems() {
        List items = new ArrayList();

        if (musicSet.getId() == 1) {
            items.add(OperationItem.create(R.string.operation_play).setIcon(R.drawable.vector_edit_play));
            items.add(OperationItem.create(R.string.add_to).setIcon(R.drawable.vector_editor_add));
            items.add(OperationItem.create(R.string.operation_enqueue).setIcon(R.drawable.vector_editor_enqueue));
            items.add(OperationItem.create(R.string.remove).setIcon(R.drawable.vector_editor_remove));
            items.add(OperationItem.create(R.string.share).setIcon(R.drawable.vector_editor_share));
        } else if (musicSet.getId() == -9) {
            items.add(OperationItem.create(R.string.play_next_2).setIcon(R.drawable.vector_editor_play_next));
            items.add(OperationItem.create(R.string.add_to).setIcon(R.drawable.vector_editor_add));
            items.add(OperationItem.create(R.string.remove).setIcon(R.drawable.vector_editor_remove));
            items.add(OperationItem.create(R.string.add_to_favourite_2).setIcon(R.drawable.vector_editor_favorite));
            items.add(OperationItem.create(R.string.more).setIcon(R.drawable.vector_more));
            items.add(OperationItem.create(R.string.hide_music));
            items.add(OperationItem.create(R.string.delete));
        } else {
            items.add(OperationItem.create(R.string.operation_play).setIcon(R.drawable.vector_edit_play));
            items.add(OperationItem.create(R.string.add_to).setIcon(R.drawable.vector_editor_add));
            items.add(OperationItem.create(R.string.operation_enqueue).setIcon(R.drawable.vector_editor_enqueue));
            items.add(OperationItem.create(R.string.add_to_favourite_2).setIcon(R.drawable.vector_editor_favorite));
            items.add(OperationItem.create(R.string.more).setIcon(R.drawable.vector_more));
            if (musicSet.getId() == -11 || musicSet.getId() == -2 || musicSet.getId() > 0) {
                items.add(OperationItem.create(R.string.remove_from_list));
            } else {
                items.add(OperationItem.create(R.string.delete));
            }
            items.add(OperationItem.create(R.string.hide_music));
            items.add(OperationItem.create(R.string.share));
        }

        return items;
    }

    // For set -9 copies are handed out; without keeping the temp id, equal copies are dropped.
    private List collectMusics(Set selected, boolean useTempId) {
        // The result is always a new list in the set's iteration order. Outside set -9 it holds
        // the selected objects themselves, so changes such as setStatus reach them directly.
        List result = new ArrayList();
        if (musicSet.getId() != -9) {
            result.addAll(selected);
            return result;
        }
        if (useTempId) {
            for (Iterator it = selected.iterator(); it.hasNext(); ) {
                Music music = (Music) it.next();
                Music copy = music.copy();
                copy.setTempId(music.getTempId());
                result.add(copy);
            }
        } else {
            Set seen = new HashSet();
            for (Iterator it = selected.iterator(); it.hasNext(); ) {
                Music copy = ((Music) it.next()).copy();
                if (seen.add(copy)) {
                    result.add(copy);
                }
            }
        }
        return result;
    }

    @Override
    public void onItemClick(Object item, View view, int position) {
        onMenuItemClick((OperationItem) item, view, position);
    }

    public void onMenuItemClick(OperationItem item, View view, int position) {
        int titleId = item.getTitleRes();
        // Handled before the selection check, so the popup opens even with nothing selected.
        // Example: in the eight-item list, subList(5, 8) holds the remove-or-delete item, hide and
        // share.
        if (titleId == R.string.more) {
            new ItemMenuPopup(activity, menuItems.subList(5, menuItems.size()), this).show(view);
            return;
        }
        Set selected = activity.getSelectedMusics();
        // Every other action needs at least one selection. Deduplication keeps at least one entry,
        // so the share branch's get(0) always has an element.
        if (selected.isEmpty()) {
            ToastUtil.showToast(activity, R.string.select_musics_empty);
            return;
        }
        if (titleId == R.string.remove_from_list || titleId == R.string.remove) {
            // For set -9, removal goes straight to AudioController with temp ids kept, without
            // ClickGuard or a dialog. Other sets open dialog type 2 with the set attached.
            if (musicSet.getId() == -9) {
                List musics = collectMusics(selected, true);
                AudioController.getInstance().removeMusicList(musics);
            } else if (ClickGuard.isAllowed()) {
                List musics = collectMusics(selected, false);
                DefaultMusicSetBuilder builder = new DefaultMusicSetBuilder().setMusics(musics).setMusicSet(musicSet);
                CommonDialog.newInstance(2, builder).show(activity.getSupportFragmentManager(), (String) null);
            }
            return;
        }
        if (titleId == R.string.delete) {
            // When ClickGuard.isAllowed returns false, the click is dropped without feedback.
            if (!ClickGuard.isAllowed()) return;
            List musics = collectMusics(selected, false);
            DefaultMusicSetBuilder builder = new DefaultMusicSetBuilder().setMusics(musics);
            CommonDialog.newInstance(1, builder).show(activity.getSupportFragmentManager(), (String) null);
            return;
        }
        if (titleId == R.string.share) {
            if (!ClickGuard.isAllowed()) return;
            List musics = collectMusics(selected, false);
            if (musics.size() > 1) {
                MusicShareHelper.shareMusics(activity, musics);
            } else {
                MusicShareHelper.shareMusic(activity, (Music) musics.get(0));
            }
            return;
        }
        if (titleId == R.string.hide_music) {
            List musics = collectMusics(selected, false);
            // The hidden flag is saved first and the controller is told afterwards, both inside
            // the AsyncRunner task.
            AsyncRunner.run(() -> {
                MusicDataManager.getInstance().setMusicsHidden(musics, true);
                AudioController.getInstance().onMusicsHidden(musics);
                UiHelper.showHiddenFoldersTip(activity);
            });
            return;
        }
        if (titleId == R.string.operation_play) {
            List musics = collectMusics(selected, true);
            // The toast count is the collected list's size, so three selected songs give 3.
            ToastUtil.showToast(activity, activity.getString(R.string.edit_play_tips, new Object[]{musics.size()}));
            // Starts playback at index 0 of the collected list; the 5 is passed through unchanged.
            AudioController.getInstance().playMusicListAt(musics, 0, 5);
            return;
        }
        if (titleId == R.string.play_next_2) {
            List musics = collectMusics(selected, true);
            AudioController.getInstance().appendMusicsToNext(musics);
            return;
        }
        if (titleId == R.string.add_to) {
            List musics = collectMusics(selected, false);
            ActivityPlaylistSelect.start(activity, musics, 1);
            return;
        }
        if (titleId == R.string.operation_enqueue) {
            List musics = collectMusics(selected, true);
            ToastUtil.showToast(activity, activity.getString(R.string.enqueue_msg_count, new Object[]{musics.size()}));
            AudioController.getInstance().appendMusics(musics);
            return;
        }
        if (titleId == R.string.add_to_favourite_2) {
            List musics = collectMusics(selected, false);
            // The waiting dialog is shown before the background task. After saving, the task sets
            // status 1 on each music and pushes the list to the controller. It then returns to the
            // UI thread, where the toast text follows addToFavorite's result and the dialog is
            // dismissed.
            LoadingDialog.show(activity, activity.getString(R.string.common_waiting));
            AsyncRunner.run(() -> {
                boolean favouritesChanged = MusicDataManager.getInstance().addToFavorite(musics, 1);
                for (Music music : (List<Music>) musics) {
                    music.setStatus(1);
                }
                AudioController.getInstance().updateMusics(musics);
                AudioController.getInstance().notifyQueueUpdated();
                activity.runOnUiThread(() -> {
                    ToastUtil.showToast(activity, favouritesChanged ? R.string.succeed : R.string.list_contains_music);
                    DialogHelper.dismiss();
                });
            });
        }
    }

    /**
     * Binds one item per child, so the container must not have more children than the list has
     * items, or get throws. Each child needs an ImageView at index 0 and a TextView at index 1.
     * The position passed on click is always 0.
     */
    public void bindMenu() {
        menuItems = buildMenuItems();
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup holder = (ViewGroup) container.getChildAt(i);
            OperationItem item = (OperationItem) menuItems.get(i);
            ((ImageView) holder.getChildAt(0)).setImageResource(item.getIconRes());
            ((TextView) holder.getChildAt(1)).setText(item.getTitle(activity));
            holder.setOnClickListener(v -> onMenuItemClick(item, v, 0));
        }
    }
}
