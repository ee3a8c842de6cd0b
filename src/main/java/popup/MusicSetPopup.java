/*
 * Builds the action menu for one MusicSet, choosing which actions appear from the set's id, and
 * carries out the chosen action. Most actions open a dialog or activity at once. Those that need
 * the set's songs load them through AsyncRunner and then post the result through MainHandler
 * before playing, queueing or opening playlist selection. Every tap first dismisses the popup.
 */
package popup;

import android.text.TextUtils;
import android.widget.AdapterView;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.MusicShareHelper;
import app.dialog.builder.ShortcutHelper;

import app.audio.AudioController;

import java.util.ArrayList;
import java.util.List;

import popupwindow.BaseListPopup;

import util.ClickGuard;
import util.ToastUtil;
import util.MainHandler;

import app.shortcut.ShortcutSupport;

import app.dialog.ArtworkDialog;
import app.dialog.CommonDialog;
import app.dialog.NewPlaylistDialog;
import app.dialog.SetSortDialog;

import builder.DefaultMusicSetBuilder;
import data.AsyncRunner;
import data.MusicDataManager;
import popupwindow.OperationItem;

public class MusicSetPopup extends BaseListPopup implements AdapterView.OnItemClickListener {

    /**
     * Every action works on this set, and both the menu contents and each click handler read its
     * id.
     */
    private MusicSet musicSet;

    public MusicSetPopup(final BaseActivity activity, MusicSet musicSet) {
        super(activity, false);
        this.musicSet = musicSet;
        // Called after musicSet is stored, so the set is in place for whatever init builds.
        init();
    }

    @Override
    protected List getItems() {
        List items = new ArrayList();
        if (!MusicShareHelper.isSelectUnavailable(musicSet))
            items.add(OperationItem.create(R.string.select));
        // Play next and add to home screen are hidden for the ALL set; add to queue and add to
        // list are hidden for it by separate checks below.
        boolean valid = musicSet.getId() != MusicSet.ALL;
        if (valid)
            items.add(OperationItem.create(R.string.play_next));
        // Sort is offered only for ids below FAVOURITE, and even then not for MOST_PLAYED,
        // RECENT_PLAYED, RECENT_ADDED, ALL or FOLDER.
        if (musicSet.getId() != MusicSet.MOST_PLAYED && musicSet.getId() != MusicSet.RECENT_PLAYED && musicSet.getId() != MusicSet.RECENT_ADDED && musicSet.getId() != MusicSet.ALL && musicSet.getId() != MusicSet.FOLDER && musicSet.getId() < MusicSet.FAVOURITE) {
            items.add(OperationItem.createMore(R.string.sort_by));
        }
        // ALBUM, ARTIST and GENRE get a plain rename, and any id greater than FAVOURITE gets the
        // playlist rename instead; no set gets both.
        if (musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE) {
            items.add(OperationItem.create(R.string.rename));
        } else if (musicSet.getId() > MusicSet.FAVOURITE) {
            items.add(OperationItem.create(R.string.rename_playlist));
        }
        if (musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE || musicSet.getId() == MusicSet.FOLDER)
            items.add(OperationItem.create(R.string.dlg_manage_artwork));

        if (musicSet.getId() != MusicSet.ALL) {
            items.add(OperationItem.create(R.string.add_to_queue));
        }
        if (musicSet.getId() != MusicSet.ALL) {
            items.add(OperationItem.create(R.string.add_to_list));
        }
        // Needs both a set other than ALL and shortcut support as reported by ShortcutSupport.
        if (valid && ShortcutSupport.isSupported(activity))
            items.add(OperationItem.create(R.string.add_to_home_screen));
        // Clear appears only when the helper returns non-empty text, and that text is shown as the
        // item's extra text.
        String clear = MusicShareHelper.getClearText(activity, musicSet);
        if (!TextUtils.isEmpty(clear))
            items.add(OperationItem.create(R.string.clear).setExtraText(clear));
        // Delete uses the same greater-than-FAVOURITE test as the playlist rename, so those sets
        // get both items.
        if (musicSet.getId() > MusicSet.FAVOURITE)
            items.add(OperationItem.create(R.string.delete_playlist));

        return items;
    }

    @Override
    protected void onItemClick(OperationItem item) {
        dismiss();
        // Items are told apart by their title resource id, so each id created in getItems needs a
        // matching branch here.
        int id = item.getTitleRes();
        if (id == R.string.select) {
            if (musicSet == null) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return;
            }
            ActivityEdit.start(activity, musicSet, null, 0);
        } else if (id == R.string.shuffle_all) {
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    final ArrayList musics = MusicDataManager.getInstance().getMusics(musicSet);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            AudioController.getInstance().shuffleAll(musicSet, musics);
                        }
                    });
                }
            });
        } else if (id == R.string.play_next) {
            // Loads the set's songs through AsyncRunner, then queues them to play next from the
            // posted MainHandler callback.
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    final ArrayList musics = MusicDataManager.getInstance().getMusics(musicSet);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            AudioController.getInstance().playNext(musics);
                        }
                    });
                }
            });
        } else if (id == R.string.sort_by) {
            // Each dialog in this method is shown on the activity's support fragment manager with
            // no tag.
            SetSortDialog.newInstance(musicSet).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.delete_playlist) {
            CommonDialog.newInstance(3, new DefaultMusicSetBuilder().setMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.dlg_manage_artwork) {
            ArtworkDialog.newInstance(ArtworkRequest.ofSet(musicSet)).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.rename || id == R.string.rename_playlist) {
            NewPlaylistDialog.createForSet(musicSet, 1).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.add_to_queue) {
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    final ArrayList musics = MusicDataManager.getInstance().getMusics(musicSet);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty load shows the empty-list toast and queues nothing.
                            // Otherwise the toast reports the count before addToQueue runs; for
                            // example, 12 songs give the enqueue message with 12.
                            if (musics.size() == 0) {
                                ToastUtil.show(activity, R.string.list_is_empty);
                                return;
                            }
                            ToastUtil.showText(activity, activity.getString(R.string.enqueue_msg_count, musics.size()));
                            AudioController.getInstance().addToQueue(musics);
                        }
                    });
                }
            });
        } else if (id == R.string.add_to_list) {
            // When ClickGuard refuses the tap, nothing is loaded and no screen opens.
            if (ClickGuard.isClickAllowed()) {
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList musics = MusicDataManager.getInstance().getMusics(musicSet);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (musics.size() == 0) {
                                    ToastUtil.show(activity, R.string.list_is_empty);
                                    return;
                                }
                                ActivityPlaylistSelect.start(activity, musics, 0);
                            }
                        });
                    }
                });
            }
        } else if (id == R.string.clear) {
            // Refuses to clear an empty set before showing the confirmation dialog, using the
            // set's stored music count without loading any songs.
            if (musicSet.getMusicCount() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return;
            }
            CommonDialog.newInstance(4, new DefaultMusicSetBuilder().setMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.add_to_home_screen) {
            // Adds a home screen shortcut for this set; this item exists only when ShortcutSupport
            // reported support.
            ShortcutHelper.addShortcut(activity, musicSet);
        }
    }
}
