/*
 * A name-entry dialog whose integer target picks the action. Target 1 renames an existing
 * MusicSet, target 2 creates a playlist and adds a carried song list to it, and target 0 creates
 * one and hands it back to the caller. The target and the set travel in the arguments Bundle. The
 * song list goes through ArgsStore under "DialogNewPlayList" and is put back in
 * onSaveInstanceState so a recreated dialog can take it again. onCreateView reads all of this and
 * prefills the name; onClick validates the name, performs the action, notifies the queue and
 * dismisses.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;
import app.audio.ItemUpdater;

import data.MusicDataManager;

import app.event.MusicSetChangedEvent;

import skin.SkinAttributes;

import app.base.BaseDialog2;

import java.util.ArrayList;
import java.util.List;

import app.util.ArgsStore;
import util.EditTextStyle;
import util.KeyboardUtil;
import util.ToastUtil;

public class NewPlaylistDialog extends BaseDialog2 implements View.OnClickListener {

    private EditText nameInput;
    /**
     * Songs taken from ArgsStore; only the target-2 path adds them to the new set.
     */
    private List existingLists;
    /**
     * 0, 1 or 2 as handled in onClick; defaults to 0 when no arguments are set.
     */
    private int target;
    /**
     * Only createForSet with target 1 puts a set in the arguments; the rename path reads and
     * renames it.
     */
    private MusicSet musicSet;

    public static NewPlaylistDialog createForTarget(int target) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle args = new Bundle();
        args.putInt("target", target);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Only renaming (target 1) passes the set itself. Any other target resolves the set to its
     * songs and goes through createForList.
     */
    public static NewPlaylistDialog createForSet(MusicSet set, int target) {
        if (target != 1) return createForList(MusicDataManager.getInstance().getMusicList(set), target);
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle args = new Bundle();
        args.putInt("target", target);
        args.putParcelable("set", set);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Only the target goes in the Bundle; the list sits in ArgsStore, and onCreateView must take
     * it back from there.
     */
    public static NewPlaylistDialog createForList(List musics, int target) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle args = new Bundle();
        ArgsStore.put("DialogNewPlayList", musics);
        args.putInt("target", target);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getSoftInputMode() {
        return 37;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            String name = EditTextStyle.getText(this.nameInput, false);
            // Empty names are rejected before the duplicate-name check.
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(this.activity, R.string.equalizer_edit_input_error);
                return;
            }
            if (MusicDataManager.getInstance().isSetNameExists(name)) {
                ToastUtil.show(this.activity, R.string.name_exist);
                return;
            }
            if (1 == this.target) {
                // Copies the set before renaming, so the copy keeps the old name. That old name is
                // used to match songs, and the copy is the old state in the event.
                MusicSet set = new MusicSet();
                set.copyFrom(this.musicSet);
                MusicDataManager.getInstance().renameSet(this.musicSet, name);
                this.musicSet.setName(name);
                ToastUtil.show(this.activity, R.string.rename_success);

                // Carry the new name over to the music entries that belong to the renamed set
                if (set.getId() == MusicSet.ALBUM) {
                    // The renamer classes change fields their names don't suggest. Album sets
                    // rewrite each song's album, artist sets its artist and genre sets its genres,
                    // matching on the old name.
                    AudioController.getInstance().updateMusicBy(new MusicNameRenamer(set.getName(), name), null);
                } else if (set.getId() == MusicSet.ARTIST) {
                    AudioController.getInstance().updateMusicBy(new MusicTitleRenamer(set.getName(), name), null);
                } else if (set.getId() == MusicSet.GENRE) {
                    AudioController.getInstance().updateMusicBy(new MusicAlbumRenamer(set.getName(), name), null);
                }

                // The event carries the pre-rename copy and the renamed set.
                AudioController.getInstance().notifyListeners(new MusicSetChangedEvent(set, this.musicSet));
            } else {
                // Targets 0 and 2 both create the set first.
                MusicSet set = MusicDataManager.getInstance().createSet(name);
                if (2 == this.target) {
                    boolean added = MusicDataManager.getInstance().addMusicToSet(this.existingLists, set);
                    // When nothing was added, the list_contains_music toast is shown, but the
                    // dialog still closes below.
                    ToastUtil.show(this.activity, added ? R.string.succeed : R.string.list_contains_music);
                } else if (0 == this.target) {
                    KeyboardUtil.hideSoftInput(this.nameInput, this.activity);
                    // Inside the playlist picker the new set goes straight to that activity.
                    // Elsewhere, after 100 ms, the result launcher for code 100 is launched with
                    // it; a null launcher skips this.
                    if (this.activity instanceof ActivityPlaylistSelect) {
                        ((ActivityPlaylistSelect) this.activity).refreshSet(set);
                    } else {
                        view.postDelayed(() -> {
                            com.prisario.music.activity.base.ResultLauncher launcher = NewPlaylistDialog.this.activity.getResultLauncher(100);
                            if (launcher != null) {
                                launcher.launch(set);
                            }
                        }, 100L);
                    }
                }
            }
            // Reached by every path that passes validation; the failed checks above return early
            // and leave the dialog open.
            AudioController.getInstance().notifyQueueUpdated();
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root;
        if (getArguments() != null) {
            // Without arguments, target stays 0 and musicSet stays null.
            this.target = getArguments().getInt("target", 0);
            this.musicSet = (MusicSet) getArguments().getParcelable("set");
        }
        // Taken on every view creation; it is null when the dialog was built without a list.
        this.existingLists = (List) ArgsStore.take("DialogNewPlayList", true);
        root = layoutInflater.inflate(R.layout.dialog_new_playlist, null);
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        root.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.nameInput = root.findViewById(R.id.new_playlist_edittext);
        // Caps names at 120 characters.
        EditTextStyle.setMaxLength(this.nameInput, 120);
        KeyboardUtil.showSoftInput(this.nameInput, this.activity);

        if (1 == this.target) {
            ((TextView) root.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            // Needs musicSet to be non-null; only createForSet with target 1 provides it.
            this.nameInput.setText(this.musicSet.getName());
        } else {
            List<MusicSet> sets = MusicDataManager.getInstance().getPlaylists(true);
            List<String> names = new ArrayList<>(sets.size());
            for (MusicSet set : sets) {
                names.add(set.getName());
            }
            // Suggest the first free "<new list> N" name
            String prefix = NewPlaylistDialog.this.activity.getString(R.string.new_list) + " ";
            // If "<prefix> 1" and "<prefix> 2" are already playlist names, the loop stops at i = 3
            // and suggests "<prefix> 3".
            int i = 1;
            while (names.contains(prefix + i)) {
                i++;
            }
            String name = prefix + i;
            this.nameInput.setText(name);
        }
        // Posted so the activity content drops its focus after the current layout pass.
        ViewGroup content = this.activity.findViewById(android.R.id.content);
        content.post(new Runnable() {
            @Override
            public void run() {
                content.clearFocus();
            }
        });
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the keyboard on every dismissal, including cancel and outside taps.
        KeyboardUtil.hideSoftInput(this.nameInput, this.activity);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Puts the list back so a recreated dialog's onCreateView can take it again.
        ArgsStore.put("DialogNewPlayList", this.existingLists);
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            // Text colour plus theme colour for the name field.
            EditTextStyle.setColors((EditText) view, skinAttributes.getTextColor(), skinAttributes.getThemeColor());
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }

    /**
     * Rewrites a song's album from oldName to newName when it matches exactly. A true result marks
     * the item as changed; the index is not used.
     */
    private static class MusicNameRenamer implements ItemUpdater.Callback {
        private final String newName;
        private final String oldName;

        @Override
        public boolean accept(Object item, int index) {
            return renameMusic((Music) item, index);
        }

        public boolean renameMusic(Music music, int index) {
            if (oldName.equals(music.getAlbum())) {
                music.setAlbum(newName);
                return true;
            }
            return false;
        }

        private MusicNameRenamer(String oldName, String newName) {
            this.oldName = oldName;
            this.newName = newName;
        }
    }

    /**
     * Rewrites a song's artist when it equals oldName exactly.
     */
    private static class MusicTitleRenamer implements ItemUpdater.Callback {
        private final String newName;
        private final String oldName;

        @Override
        public boolean accept(Object item, int index) {
            return renameMusic((Music) item, index);
        }

        public boolean renameMusic(Music music, int index) {
            if (oldName.equals(music.getArtist())) {
                music.setArtist(newName);
                return true;
            }
            return false;
        }

        private MusicTitleRenamer(String oldName, String newName) {
            this.oldName = oldName;
            this.newName = newName;
        }
    }

    /**
     * Rewrites a song's genres when they equal oldName exactly. oldName must be non-null; a null
     * genres value just fails to match.
     */
    private static class MusicAlbumRenamer implements ItemUpdater.Callback {
        private final String newName;
        private final String oldName;

        @Override
        public boolean accept(Object item, int index) {
            return renameMusic((Music) item, index);
        }

        public boolean renameMusic(Music music, int index) {
            if (oldName.equals(music.getGenres())) {
                music.setGenres(newName);
                return true;
            }
            return false;
        }

        private MusicAlbumRenamer(String oldName, String newName) {
            this.oldName = oldName;
            this.newName = newName;
        }
    }
}
