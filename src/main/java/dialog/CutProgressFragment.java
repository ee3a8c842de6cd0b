/*
 * Shows a horizontal ProgressBar from 0 to 100 inside an AppCompat alert dialog, and the owner
 * feeds it percentages through setProgress.
 */
package dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import free.mediaplayer.mp3.audio.music.R;

/** Shows how far a video cut has come; it cannot be dismissed by the user. */
public class CutProgressFragment extends DialogFragment {
    private ProgressBar bar;

    public static CutProgressFragment newInstance() {
        CutProgressFragment fragment = new CutProgressFragment();
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        bar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        // This is 24dp turned into pixels with the screen density, e.g. 72px at density 3.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        return new AlertDialog.Builder(requireActivity()).setTitle(R.string.video_cut_saving).setView(bar).create();
    }

    /** Percent done, 0 to 100. */
    public void setProgress(int progress) {
        // A call made before onCreateDialog has built the bar is dropped instead of failing.
        if (bar != null) {
            bar.setProgress(progress);
        }
    }
}
