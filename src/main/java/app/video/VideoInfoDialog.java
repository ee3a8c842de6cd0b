/*
 * Builds a read-only dialog listing a video's details from the arguments that newInstance stored,
 * so a fragment the system recreates still finds its item and flag. For a hidden video the path
 * shown is the one HideHelper reports as original, and the current path is used when none is
 * recorded.
 */
package app.video;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prisario.mediaplayer.entity.MediaItem;

import app.media.HideHelper;
import free.mediaplayer.mp3.audio.music.R;
import util.DateUtil;

/** A video's title, file, size, length and date; for a hidden video, the place it came from. */
public class VideoInfoDialog extends DialogFragment {

    /**
     * Arguments go into a Bundle rather than fields because a Bundle is kept when the fragment is
     * recreated; onCreateDialog reads them back under the same "item" and "hidden" keys.
     */
    public static VideoInfoDialog newInstance(MediaItem item, boolean hidden) {
        VideoInfoDialog dialog = new VideoInfoDialog();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        args.putBoolean("hidden", hidden);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MediaItem item = requireArguments().getParcelable("item");
        String path = item.getPath();
        if (requireArguments().getBoolean("hidden")) {
            // A null result means no original path is known, so the hidden file's own path is
            // shown.
            String original = HideHelper.getOriginalPath(requireContext(), path);
            path = original != null ? original : path;
        }
        String info = getString(R.string.title) + ": " + item.getTitle()
                + "\n" + getString(R.string.path) + ": " + path
                + "\n" + getString(R.string.size) + ": " + Formatter.formatFileSize(requireContext(), item.getSize())
                + "\n" + getString(R.string.duration) + ": " + DateUtil.formatTime(item.getDuration())
                + "\n" + getString(R.string.date_added) + ": " + DateUtil.format(item.getDate(), "yyyy-MM-dd HH:mm");
        return new AlertDialog.Builder(requireActivity()).setTitle(R.string.video_video_info)
                .setMessage(info).setPositiveButton(R.string.ok, null).create();
    }
}
