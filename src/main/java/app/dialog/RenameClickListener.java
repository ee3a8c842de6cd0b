/*
 * Handles the confirm button of the lyric rename prompt. It rejects an empty name, otherwise
 * closes the prompt and builds the target as a ".lrc" file in the same folder as the old one. An
 * existing target only shows a toast; otherwise the rename runs through LyricFileOperations, with
 * RenameResultCallback receiving the outcome.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import app.file.LyricFileOperations;
import util.EditTextStyle;
import util.ToastUtil;

import com.prisario.music.entity.LyricFile;

import free.mediaplayer.mp3.audio.music.R;

import java.io.File;

class RenameClickListener implements DialogInterface.OnClickListener {
    final EditText nameEdit;
    final LyricFile lyricFile;
    /**
     * The owning dialog supplies the activity used for toasts here and later in the chain.
     */
    final LyricFileDialog dialog;

    RenameClickListener(LyricFileDialog lyricFileDialog, EditText editText, LyricFile lyricFile) {
        this.dialog = lyricFileDialog;
        this.nameEdit = editText;
        this.lyricFile = lyricFile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newName = EditTextStyle.getText(nameEdit, false);
        // An empty name shows an error toast and returns before this handler dismisses the prompt.
        if (TextUtils.isEmpty(newName)) {
            ToastUtil.show(this.dialog.activity, R.string.equalizer_edit_input_error);
            return;
        }
        dialog.dismiss();
        // The extension is always appended, e.g. "song" in folder /a becomes /a/song.lrc.
        File newFile = new File(lyricFile.getParentPath(), newName + ".lrc");
        if (newFile.exists()) {
            ToastUtil.show(this.dialog.activity, R.string.name_exist);
        } else {
            LyricFileOperations.rename(lyricFile, newFile.getAbsolutePath(), new RenameResultCallback(this, newFile));
        }
    }
}
