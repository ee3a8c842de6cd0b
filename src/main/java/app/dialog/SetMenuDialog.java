/*
 * Shows the action menu for a whole music set. newInstance stores the set under "set", and
 * readArguments fills the single field that every other method reads. createMenuItems picks
 * entries from the set id and from pin-shortcut support, and addHeader shows the cover with either
 * a folder path or a song count. onMenuItemClick dismisses the dialog and dispatches by item id.
 * Actions that need the set's songs go through performWithSongs, which loads them inside
 * AsyncRunner.execute and passes a non-empty result to the action through TaskExecutor.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import data.AsyncRunner;
import data.MusicDataManager;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;
import app.billing.UiHelper;
import app.dialog.builder.BackupTextFormatter;
import app.dialog.builder.MusicShareHelper;
import app.dialog.builder.ShortcutHelper;

import app.image.CoverLoader;

import builder.DefaultMusicSetBuilder;

import app.base.BaseMenuDialog;
import app.base.MenuItems.MenuItem2;
import app.base.MenuItemFactory.MenuItemBuilder;

import skin.SkinAttributes;

import db.TaskExecutor;
import util.ClickGuard;
import app.util.ListAction;
import util.ToastUtil;

import app.shortcut.ShortcutSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SetMenuDialog extends BaseMenuDialog {
    private MusicSet set;

    // Loads the songs of the set in the background and hands them to the action unless the set is empty.
    private void performWithSongs(ListAction action) {
        // The whole load, including the emptiness check, runs inside AsyncRunner.execute. On an
        // empty set a toast is shown and the action never runs.
        AsyncRunner.execute(() -> {
            ArrayList<Music> list = MusicDataManager.getInstance().getMusicList(set);
            if (list.isEmpty()) {
                ToastUtil.showToast(activity, R.string.list_is_empty);
                return;
            }
            // The loaded list is handed to the action through TaskExecutor, and the boolean the
            // action returns is not used here.
            TaskExecutor.getInstance().execute(() -> action.apply(list));
        });
    }

    /**
     * 创建新的SetMenuDialog
     *
     * @param set 音频集
     * @return 对话框
     */
    public static SetMenuDialog newInstance(MusicSet set) {
        SetMenuDialog dialog = new SetMenuDialog();
        // With a null set, no arguments bundle is attached to the dialog at all.
        if (set != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("set", set);
            dialog.setArguments(bundle);
        }
        return dialog;
    }

    @Override
    protected List createMenuItems() {
        ArrayList<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(R.string.operation_play, R.drawable.vector_menu_item_play));
        list.add(MenuItem2.create(R.string.play_next, R.drawable.vector_menu_item_play_next));
        list.add(MenuItem2.create(R.string.add_to_queue, R.drawable.vector_menu_item_add_to_queue));
        // Only ids above 1 get "rename playlist"; id 1 itself is excluded.
        if (set.getId() > 1) {
            list.add(MenuItemBuilder.create(R.string.rename_playlist, R.drawable.vector_menu_item_rename, true));
        }
        // "Add to list" appears for ids -5, -6, -4, -8, -3, -2 and -11. Its flag is true for the
        // first four and false for -3, -2 and -11.
        if (set.getId() == -5 || set.getId() == -6
            || set.getId() == -4 || set.getId() == -8
            || set.getId() == -3 || set.getId() == -2
            || set.getId() == -11) {
            list.add(MenuItemBuilder.create(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist,
                set.getId() == -5 || set.getId() == -6
                    || set.getId() == -4 || set.getId() == -8));
        }
        // Whether tags can be edited is decided entirely by BackupTextFormatter.canEditTags.
        if (BackupTextFormatter.canEditTags(set)) {
            list.add(MenuItem2.create(R.string.edit_tags, R.drawable.vector_menu_item_edit_tags));
        }
        if (set.getId() == -5 || set.getId() == -6
            || set.getId() == -4 || set.getId() == -8
            || set.getId() > 1) {
            list.add(MenuItem2.create(R.string.change_cover, R.drawable.vector_menu_item_artwork));
        }
        // isHidden holds the result of ShortcutSupport.isPinSupported. The hide-folder entry gets
        // its negation as the flag, and the block below uses it to choose which entry to add.
        boolean isHidden = ShortcutSupport.isPinSupported(activity);
        if (set.getId() == -6) {
            list.add(MenuItemBuilder.create(R.string.hide_folder, R.drawable.vector_menu_item_hide, !isHidden));
        }
        // For these ids, a true isHidden adds "add to home screen". Otherwise ids -5, -4 and -8
        // get "rename", ids above 1 get "add to", and -3, -2, -11, -6 and 1 get nothing. The flag,
        // enableHomeScreen, is false for -3, -2, -11 and 1. For example, id 1 with isHidden true
        // gets the home-screen entry with its flag false.
        if (set.getId() == -5 || set.getId() == -3
            || set.getId() == -2 || set.getId() == -11
            || set.getId() == -6 || set.getId() == -4
            || set.getId() == -8 || set.getId() >= 1) {
            boolean enableHomeScreen = set.getId() == -5
                || set.getId() == -6
                || set.getId() == -4
                || set.getId() == -8
                || set.getId() > 1;
            if (isHidden) {
                list.add(MenuItemBuilder.create(R.string.add_to_home_screen,
                    R.drawable.vector_menu_item_home_screen, enableHomeScreen));
            } else if (set.getId() == -5
                    || set.getId() == -4
                    || set.getId() == -8) {
                list.add(MenuItemBuilder.create(R.string.rename,
                    R.drawable.vector_menu_item_rename, enableHomeScreen));
            } else if (set.getId() > 1) {
                list.add(MenuItemBuilder.create(R.string.add_to,
                    R.drawable.vector_menu_item_add_to_playlist, enableHomeScreen));
            }
        }
        // Only ids above 1 get "delete playlist".
        if (set.getId() > 1) {
            list.add(MenuItem2.create(R.string.delete_playlist, R.drawable.vector_menu_item_delete));
        }
        // The share entry also covers id 1, because this test uses > 0 rather than > 1.
        if (set.getId() == -5
            || set.getId() == -6
            || set.getId() == -4
            || set.getId() == -8
            || set.getId() > 0) {
            list.add(MenuItem2.create(R.string.share_music, R.drawable.vector_menu_item_share));
        }
        // "Delete from device" is offered only for ids -5, -6, -4 and -8.
        if (set.getId() == -5
            || set.getId() == -6
            || set.getId() == -4
            || set.getId() == -8) {
            list.add(MenuItem2.create(R.string.delete_from_device, R.drawable.vector_menu_item_delete));
        }
        return list;
    }

    @Override
    protected void addHeader(LayoutInflater inflater, LinearLayout layout) {
        super.addHeader(inflater, layout);
        inflater.inflate(R.layout.dialog_bottom_set_title, layout, true);
        ImageView bottomImage = (ImageView) layout.findViewById(R.id.bottom_image);
        TextView mainText = (TextView) layout.findViewById(R.id.bottom_main_text);
        TextView extraText = (TextView) layout.findViewById(R.id.bottom_extra_text);
        CoverLoader.loadMusicSetCover(bottomImage, set, 9);
        // For id -6 the set name is treated as a file path. The main text shows its last segment
        // and the extra text shows the full path, so "/storage/Music/Rock" shows "Rock" above the
        // full path.
        if (set.getId() == -6) {
            mainText.setText(new File(set.getName()).getName());
            extraText.setText(set.getName());
        } else {
            mainText.setText(set.getName());
            // Every other set shows its name, with its song count formatted by
            // BackupTextFormatter.
            extraText.setText(BackupTextFormatter.formatCount(set.getMusicCount()));
        }
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        if (item.getId() == R.string.operation_play) {
            // The loaded list is not used here: playback starts at index 0 of the set itself, and
            // the load only stops an empty set from playing.
            performWithSongs(list -> {
                AudioController.getInstance().playMusicSetAt(set, 0);
                return true;
            });
        } else if (item.getId() == R.string.play_next) {
            performWithSongs(list -> {
                AudioController.getInstance().appendMusicsToNext(list);
                return true;
            });
        } else if (item.getId() == R.string.add_to_queue) {
            performWithSongs(list -> {
                AudioController.getInstance().appendMusics(list);
                return true;
            });
        } else if (item.getId() == R.string.rename || item.getId() == R.string.rename_playlist) {
            // Both rename entries open the same NewPlaylistDialog for this set.
            NewPlaylistDialog.createForSet(set, 1).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
        } else if (item.getId() == R.string.delete_playlist || item.getId() == R.string.delete_from_device) {
            // Both delete entries share CommonDialog type 3, which receives only the set.
            CommonDialog.newInstance(3, new DefaultMusicSetBuilder().setMusicSet(set))
                .show(((BMusicActivity) activity).getSupportFragmentManager(), null);
        } else if (item.getId() == R.string.change_cover) {
            ArtworkDialog.newInstance(ArtworkRequest.ofSet(set))
                .show(((BMusicActivity) activity).getSupportFragmentManager(), null);
        } else if (item.getId() == R.string.add_to_list || item.getId() == R.string.add_to) {
            // Both "add" entries open the playlist picker for the set, skipped when
            // ClickGuard.canClick() returns false.
            if (ClickGuard.canClick()) {
                ActivityPlaylistSelect.startWithSet(activity, set);
            }
        } else if (item.getId() == R.string.share || item.getId() == R.string.share_music) {
            performWithSongs(list -> {
                MusicShareHelper.shareMusics(activity, list);
                return true;
            });
        } else if (item.getId() == R.string.hide_folder) {
            // The folder is marked hidden first. Its songs are then removed from the player by
            // folder name, which is the set name, and the tip is shown last. All three steps run
            // inside AsyncRunner.execute.
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    MusicDataManager.getInstance().setMusicSetHidden(set, true);
                    AudioController.getInstance().removeMusicInFolder(set.getName());
                    UiHelper.showHiddenFoldersTip(activity);
                }
            });
        } else if (item.getId() == R.string.add_to_home_screen) {
            ShortcutHelper.createShortcut(activity, set);
        } else if (item.getId() == R.string.edit_tags) {
            ActivityEditTags.openForSet(activity, set);
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        set = bundle.getParcelable("set");
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttribute, Object object, View view) {
        return super.applySkin(skinAttribute, object, view);
    }
}
