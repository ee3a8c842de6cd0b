/*
 * A dialog fragment that offers two actions, rename or delete, for one subtitle file named by its
 * path. newInstance puts the path into the arguments, and onCreateDialog rebuilds the File from
 * them. Picking an item opens a second dialog: a text field for the new name, or a delete
 * confirmation. A change that works is posted on the EventBus as a FileChangedEvent holding the
 * old path and the new one.
 */
package subtitle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prisario.mediaplayer.lyric.entity.VideoSubtitleFile;

import java.io.File;

import bus.EventBus;
import free.mediaplayer.mp3.audio.music.R;
import util.FileNames;
import util.ToastUtil;

/**
 * Rename or delete one subtitle file; a change is posted as a FileChangedEvent, so lists and items
 * pointing at the file follow it.
 */
public class LyricManager extends DialogFragment {

    /**
     * The path goes into the arguments bundle, not a field, so it is still there when the system
     * recreates the fragment.
     */
    public static LyricManager newInstance(VideoSubtitleFile file) {
        LyricManager dialog = new LyricManager();
        Bundle args = new Bundle();
        args.putString("path", file.getPath());
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the fragment was not made through newInstance.
        final File file = new File(requireArguments().getString("path"));
        String[] items = {getString(R.string.rename), getString(R.string.delete)};
        return new AlertDialog.Builder(requireActivity()).setTitle(file.getName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Items are indexed in array order: 0 is rename, and any other index (only
                        // 1 exists) is delete.
                        if (which == 0) {
                            showRename(file);
                        } else {
                            confirmDelete(file);
                        }
                    }
                }).create();
    }

    /** The new name keeps the file's extension and folder. */
    private void showRename(final File file) {
        final EditText input = new EditText(requireActivity());
        input.setSingleLine();
        // The field starts with the file's current name, taken through FileNames, for the user to
        // edit.
        input.setText(FileNames.getName(file.getName(), false));
        new AlertDialog.Builder(requireActivity()).setTitle(R.string.rename).setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed, so input of only spaces counts as empty.
                        String name = input.getText().toString().trim();
                        // The new file stays in the old parent folder and gets the old file's
                        // extension added to the typed name.
                        File target = new File(file.getParentFile(), name + FileNames.getExtension(file.getName(), true));
                        // The checks stop at the first that fails, so renameTo is only tried for a
                        // non-empty name with no slash whose target does not already exist. Any
                        // failure shows the same toast.
                        if (name.isEmpty() || name.contains("/") || target.exists() || !file.renameTo(target)) {
                            ToastUtil.show(input.getContext(), R.string.video_rename_failed);
                        } else {
                            // Listeners get both full paths, so they can find entries by the old
                            // path and point them at the new one.
                            EventBus.getInstance().post(new FileChangedEvent(file.getPath(), target.getPath()));
                        }
                    }
                }).show();
    }

    private void confirmDelete(final File file) {
        new AlertDialog.Builder(requireActivity()).setTitle(R.string.delete)
                .setMessage(getString(R.string.delete_file_tip, file.getName()))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a delete that worked is announced; when delete returns false,
                        // nothing is posted and no message is shown.
                        if (file.delete()) {
                            // A null new path marks the file as deleted, not renamed.
                            EventBus.getInstance().post(new FileChangedEvent(file.getPath(), null));
                        }
                    }
                }).show();
    }

    /** A subtitle file was renamed (newPath) or deleted (newPath null). */
    public static class FileChangedEvent {
        private final String oldPath;
        private final String newPath;

        public FileChangedEvent(String oldPath, String newPath) {
            this.oldPath = oldPath;
            this.newPath = newPath;
        }

        public String getOldPath() {
            return oldPath;
        }

        public String getNewPath() {
            return newPath;
        }
    }
}
