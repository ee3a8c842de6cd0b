/*
 * Asks for a name for a cut video, filled in beforehand with the item's title plus "_cut". The
 * name becomes a path in the item's folder ending in .mp4. The OK button checks the name: if it
 * passes, the full path goes to the listener, and otherwise a toast is shown. The dialog closes on
 * either button, even after a name is refused.
 */
package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;

import free.mediaplayer.mp3.audio.music.R;
import mediautil.MediaItemUtil;
import util.ToastUtil;

/** Asks the name of a cut video; it is saved as an MP4 next to the original. */
public class OutputPickerFragment extends DialogFragment {

    public interface OutputPickerListener {
        void onPathSelected(String path);
    }

    private OutputPickerListener listener;

    public static OutputPickerFragment newInstance(MediaItem item) {
        OutputPickerFragment fragment = new OutputPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OutputPickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MediaItem item = requireArguments().getParcelable("item");
        final EditText input = new EditText(requireContext());
        input.setSingleLine();
        input.setText(MediaItemUtil.getTitle(item) + "_cut");
        return new AlertDialog.Builder(requireActivity()).setTitle(R.string.video_cut_save_as).setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Spaces at both ends are trimmed, so "  clip " is saved as clip.mp4.
                        String name = input.getText().toString().trim();
                        File out = new File(new File(item.getPath()).getParentFile(), name + ".mp4");
                        // A name is refused when it is empty, when it contains a slash (which
                        // would reach into another folder), or when the file already exists. For
                        // example, "a/b" fails, and so does "clip" when clip.mp4 is already there.
                        if (name.isEmpty() || name.contains("/") || out.exists()) {
                            ToastUtil.show(requireContext(), R.string.video_rename_failed);
                        } else if (listener != null) {
                            listener.onPathSelected(out.getPath());
                        }
                    }
                }).create();
    }
}
