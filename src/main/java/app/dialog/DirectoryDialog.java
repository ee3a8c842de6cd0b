/*
 * Dialog offered for a directory entry, which is carried as a `Music` object whose display name is
 * the directory path. It shows the directory's name and a tip chosen by the entry's media type. It
 * offers restore, plus delete when the type is not 1. The `operating` flag lets each instance
 * start at most one of those two actions; both first dismiss the dialog. Restore runs on a
 * background executor and ends by notifying the player's queue.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import builder.DefaultMusicSetBuilder;

import db.TaskExecutor;

import data.MusicDataManager;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.BackupTextFormatter;

import app.audio.AudioController;

import skin.SkinAttributes;

import app.base.BaseDialog2;

import util.DensityUtils;
import util.DrawableUtils;
import util.FileNames;
import util.ViewUtil;

import java.io.File;

public class DirectoryDialog extends BaseDialog2 implements View.OnClickListener {

    /**
     * Stores the entry under the key "Music", which `onCreateView` reads with the same
     * capitalisation.
     */
    public static DirectoryDialog newInstance(Music music) {
        DirectoryDialog directoryDialog = new DirectoryDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Music", music);
        directoryDialog.setArguments(bundle);
        return directoryDialog;
    }

    /**
     * Set by the first delete or restore click and never cleared, so later clicks on either button
     * are ignored.
     */
    private boolean operating;
    private Music music;

    private void showDeleteConfirm() {
        // Opens the shared confirmation dialog with code 1, the entry and a formatted text,
        // through the activity's fragment manager, after this dialog has been dismissed.
        CommonDialog.newInstance(1, new DefaultMusicSetBuilder().setMusic(this.music).setText(BackupTextFormatter.getText(activity))).show(this.activity.getSupportFragmentManager(), null);
    }

    private void restoreDirectory() {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // For a type other than 1, restore sets the type to 1, resets the duration to 0
                // and saves the entry. For type 1, it unhides the hidden-folders set whose path is
                // the parent of the display name.
                if (DirectoryDialog.this.music.getMediaType() != 1) {
                    DirectoryDialog.this.music.setMediaType(1);
                    DirectoryDialog.this.music.setDuration(0L);
                    MusicDataManager.getInstance().updateMusic(DirectoryDialog.this.music, 0);
                } else {
                    MusicSet musicSet = new MusicSet(MusicSet.HIDDEN_FOLDERS);
                    musicSet.setPath(FileNames.getParentPath(DirectoryDialog.this.music.getDisplayName()));
                    MusicDataManager.getInstance().setMusicSetHidden(musicSet, false);
                }
                // Called after either branch so the queue reflects the changed entry.
                AudioController.getInstance().notifyQueueUpdated();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_directory_delete) {
            if (!this.operating) {
                this.operating = true;
                dismiss();
                showDeleteConfirm();
            }
        } else if (view.getId() == R.id.dialog_directory_restore) {
            if (!this.operating) {
                this.operating = true;
                dismiss();
                restoreDirectory();
            }
        } else if (view.getId() == R.id.dialog_close) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Arguments are read here, not in a separate hook, so `music` is set before any view or
        // click uses it.
        this.music = getArguments().getParcelable("Music");
        View root = layoutInflater.inflate(R.layout.dialog_directory_restore, null);
        ((TextView) root.findViewById(R.id.dialog_title)).setText(new File(this.music.getDisplayName()).getName());
        TextView messageView = root.findViewById(R.id.dialog_message);
        // Only entries whose type is not 1 get a live delete button. For type 1 the button is
        // removed from layout and never gets a listener.
        if (this.music.getMediaType() != 1) {
            messageView.setText(R.string.directory_delete_tip);
            root.findViewById(R.id.dialog_directory_delete).setOnClickListener(this);
        } else {
            messageView.setText(R.string.directory_hidden_tip);
            root.findViewById(R.id.dialog_directory_delete).setVisibility(View.GONE);
        }
        root.findViewById(R.id.dialog_directory_restore).setOnClickListener(this);
        root.findViewById(R.id.dialog_close).setOnClickListener(this);
        return root;
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        if ("directoryButton".equals(tag)) {
            // Buttons get a rounded selector with a 48 dp radius, filled with the theme colour.
            int radius = DensityUtils.dp2px(view.getContext(), 48.0f);
            ViewUtil.setBackground(view, DrawableUtils.createRoundSelector(skinAttributes.getThemeColor(), 587202559, radius));
            return true;
        }
        if ("dialogClose".equals(tag)) {
            // The close icon's tint depends on whether the skin is dark.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinAttributes.isDark() ? Integer.MIN_VALUE : -2130706433));
            ViewUtil.setBackground(view, DrawableUtils.createSelector(0, skinAttributes.getDialogPressedColor()));
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }
}
