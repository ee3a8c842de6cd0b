/*
 * A small menu dialog for one lyric file, offering rename and delete. The LyricFile travels in the
 * fragment arguments and is read back when the content view is built. Either button first
 * dismisses the menu and then opens a follow-up AlertDialog built from DialogBuilders params.
 * Delete runs asynchronously through LyricFileOperations, clears the matching lyric mapping via
 * LyricLoader and then tells any open lyric list or lyric browser activity among the
 * AudioController listeners. Rename hands its confirm button to RenameClickListener, which
 * continues the chain through RenameResultCallback and RenameSuccessTask.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.audio.AudioController;
import app.base.BaseDialog;
import app.base.MusicStateListener;
import app.dialog.builder.DialogBuilders;
import app.file.LyricFileOperations;
import lyric.LyricLoader;
import skin.SkinAttributes;
import app.theme.ThemeManager;
import app.task.FileTask;
import app.theme.EditTextStyles;
import dialog.AlertDialog;
import util.DebugConfig;
import util.DrawableUtils;
import util.EditTextStyle;
import util.FileNames;
import util.KeyboardUtil;
import util.ToastUtil;
import util.ViewUtil;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.LyricFile;

import free.mediaplayer.mp3.audio.music.R;

import java.util.List;

public class LyricFileDialog extends BaseDialog implements View.OnClickListener {
    LyricFile lyricFile;

    /**
     * The file is passed as a Parcelable under the "LyricFile" key, the same key
     * onCreateContentView reads.
     */
    public static LyricFileDialog newInstance(LyricFile lyricFile) {
        LyricFileDialog dialog = new LyricFileDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("LyricFile", lyricFile);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the field stays null and the rename and delete handlers receive null.
        if (getArguments() != null) {
            lyricFile = getArguments().getParcelable("LyricFile");
        }
        View view = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
        view.findViewById(R.id.lyric_rename).setOnClickListener(this);
        view.findViewById(R.id.lyric_delete).setOnClickListener(this);
        return view;
    }

    /**
     * Shows a confirm dialog whose message names the file; only the positive button starts the
     * deletion, and the alert is dismissed before the asynchronous delete begins.
     */
    private void confirmDelete(final LyricFile lyricFile) {
        AlertDialog.Params builder = DialogBuilders.createParams(activity);
        builder.title = ((BMusicActivity) activity).getString(R.string.delete);
        builder.message = ((BMusicActivity) activity).getString(R.string.delete_file_tip, lyricFile.getName());
        builder.positiveText = ((BMusicActivity) activity).getString(R.string.ok);
        builder.negativeText = ((BMusicActivity) activity).getString(R.string.cancel);
        builder.positiveListener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                LyricFileOperations.delete(lyricFile, new FileTask.Callback() {
                    @Override
                    public void onResult(List deletedFiles, int size) {
                        // Logging runs only when DebugConfig.enabled is set.
                        if (DebugConfig.enabled) {
                            Log.e("devtag", "onResult :" + size + " succeed:" + deletedFiles.size());
                        }
                        // The callback's size must be positive before anything else happens;
                        // otherwise no mapping is cleared and no toast is shown.
                        if (size > 0) {
                            // Passing null as the replacement path removes this file's lyric
                            // mapping, and the runnable runs once the replacement is done.
                            LyricLoader.replaceLyricPath(lyricFile.getPath(), null, new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(LyricFileDialog.this.activity, R.string.delete_success);
                                    // Open screens are found among the AudioController listeners:
                                    // a lyric list activity drops its reference to the deleted
                                    // path, a lyric browser reloads, and null entries and other
                                    // listener types are skipped.
                                    for (MusicStateListener listener : (List<MusicStateListener>) AudioController.getInstance().getListeners()) {
                                        if (listener != null) {
                                            if (listener instanceof ActivityLyricList) {
                                                ((ActivityLyricList) listener).updateMusicLyric(LyricFileDialog.this.lyricFile.getPath(), null);
                                            } else if (listener instanceof ActivityLrcBrowser) {
                                                ((ActivityLrcBrowser) listener).refresh();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
        AlertDialog.show(activity, builder);
    }

    @Override
    public void onClick(View v) {
        // The menu is dismissed before the follow-up dialog opens, so only one of the two dialogs
        // is shown at a time.
        dismiss();

        if (v.getId() == R.id.lyric_rename) {
            showRenameDialog(lyricFile);
        } else if (v.getId() == R.id.lyric_delete) {
            confirmDelete(lyricFile);
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // Buttons tagged "dialogTextButton" get the primary text color and a pressed-state
        // background; returning true marks the tag as handled, and other tags fall through to the
        // base class.
        if ("dialogTextButton".equals(tag)) {
            ((TextView) view).setTextColor(skinAttributes.getPrimaryTextColor());
            ViewUtil.setBackground(view, DrawableUtils.createStateDrawable(0, skinAttributes.getPressedColor()));
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }

    /**
     * Builds the rename prompt: the field is prefilled with the current name minus its extension
     * and fully selected, so typing replaces it. The keyboard is shown up front and hidden again
     * by the dismiss listener whichever way the dialog closes.
     */
    private void showRenameDialog(final LyricFile lyricFile) {
        final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().setSkinTag(editText, EditTextStyles.DIALOG, "TAG_DIALOG_EDIT_TEXT");
        // Input is capped at 120 characters.
        EditTextStyle.setMaxLength(editText, 120);
        editText.setText(FileNames.getNameWithoutExtension(lyricFile.getPath()));
        Selection.selectAll(editText.getText());
        KeyboardUtil.showKeyboard(editText, activity);
        AlertDialog.Params builder = DialogBuilders.createParams(activity);
        builder.title = ((BMusicActivity) activity).getString(R.string.rename);
        builder.view = editText;
        builder.style = 37;
        // The confirm button is handled by RenameClickListener, which validates the name and
        // performs the rename.
        DialogInterface.OnClickListener listener = new RenameClickListener(LyricFileDialog.this, editText, lyricFile);
        DialogInterface.OnClickListener neg = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.positiveText = ((BMusicActivity) activity).getString(R.string.ok).toUpperCase();
        builder.positiveListener = listener;
        builder.negativeText = ((BMusicActivity) activity).getString(R.string.cancel).toUpperCase();
        builder.negativeListener = neg;
        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hideKeyboard(editText, LyricFileDialog.this.activity);
            }
        };
        AlertDialog.show(activity, builder);
    }
}
