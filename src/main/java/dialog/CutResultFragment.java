/*
 * Shows the saved path from the "path" argument with close and play buttons, which report to a
 * CutResultListener. The listener is a plain field and not saved state, so a recreated fragment
 * has none until setListener is called again. Either button closes the dialog even without a
 * listener. The dialog is not cancelable, so these buttons are the only way to close it.
 */
package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import free.mediaplayer.mp3.audio.music.R;

/** Tells where the cut video was saved and offers to play it or to close. */
public class CutResultFragment extends DialogFragment {

    public interface CutResultListener {
        void onPlay(String newPath);

        void onClose();
    }

    private CutResultListener listener;

    public static CutResultFragment newInstance(String path) {
        CutResultFragment fragment = new CutResultFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    public void setListener(CutResultListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The path is read once and captured by the play button, so onPlay gets exactly the path
        // the message shows.
        final String path = requireArguments().getString("path");
        return new AlertDialog.Builder(requireActivity()).setTitle(R.string.video_cut_video)
                .setMessage(getString(R.string.video_cut_saved_to, path))
                .setNegativeButton(R.string.video_cut_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                })
                .setPositiveButton(R.string.video_play_2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPlay(path);
                        }
                    }
                }).create();
    }
}
