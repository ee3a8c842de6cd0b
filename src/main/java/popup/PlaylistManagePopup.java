/*
 * Offers playlist-wide actions: selecting playlists for editing, backing them up, restoring from a
 * backup list and deleting empty playlists. A tap dismisses the popup and dispatches on the item's
 * title resource. The empty-playlist cleanup runs through AsyncRunner and reports its outcome with
 * a toast.
 */
package popup;

import android.widget.AdapterView;

import backup.BackupManager;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;

import java.util.ArrayList;
import java.util.List;

import popupwindow.BaseListPopup;

import app.dialog.NewPlaylistDialog;
import app.dialog.RecoveryListDialog;

import util.ToastUtil;

import data.AsyncRunner;
import data.MusicDataManager;
import popupwindow.OperationItem;

public class PlaylistManagePopup extends BaseListPopup implements AdapterView.OnItemClickListener {

    public PlaylistManagePopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List getItems() {
        List items = new ArrayList();
        items.add(OperationItem.create(R.string.select));
        items.add(OperationItem.create(R.string.list_backup));
        items.add(OperationItem.create(R.string.list_recovery));
        items.add(OperationItem.create(R.string.list_delete_empty));
        return items;
    }

    @Override
    protected void onItemClick(OperationItem item) {
        dismiss();
        int id = item.getTitleRes();
        if (id == R.string.select) {
            // Passes every playlist returned by MusicDataManager to the edit screen.
            ActivityPlaylistEdit.start(activity, MusicDataManager.getInstance().getPlaylists(false));
        } else if (id == R.string.new_list) {
            NewPlaylistDialog.createForTarget(0).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.list_backup) {
            // Backup is started on BackupManager directly, and this popup shows nothing about its
            // result.
            BackupManager.getInstance().backupPlaylists();
        } else if (id == R.string.list_recovery) {
            RecoveryListDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.list_delete_empty) {
            AsyncRunner.execute(() -> {
                // Set once any playlist is removed, so a single toast covers the whole pass.
                boolean deleted = false;
                for (MusicSet set : MusicDataManager.getInstance().getPlaylists(false)) {
                    // Only sets with ids greater than FAVOURITE are candidates, and of those only
                    // ones whose stored music count is 0. For example, playlists with counts 0, 5
                    // and 0 lose the two empty ones.
                    if (set.getId() > MusicSet.FAVOURITE) {
                        if (set.getMusicCount() == 0) {
                            MusicDataManager.getInstance().deletePlaylist(set);
                            deleted = true;
                        }
                    }
                }
                // After a deletion, AudioController is told the data changed. When nothing was
                // removed, the failure toast is shown instead.
                if (deleted) {
                    ToastUtil.show(activity, R.string.delete_success);
                    AudioController.getInstance().notifyDataChanged();
                } else {
                    ToastUtil.show(activity, R.string.list_delete_empty_failed);
                }
            });
        } else if (id == R.string.sort_by) {
            SortPopup sortPopup = new SortPopup(activity, 1, true);
            sortPopup.show(anchorView);
        }
    }
}
