/*
 * Builds a single-choice dialog from TrackLimit.CHOICES with the current limit pre-checked. A tap
 * saves that choice, posts TrackLimit.Event through AudioController and closes. Cancel changes
 * nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.audio.AudioController;
import app.playlist.TrackLimit;
import free.mediaplayer.mp3.audio.music.R;

/**
 * Lets the user pick the playlist track limit; the choice is saved and TrackLimit.Event posted.
 */
public class PlaylistTrackLimitDialog extends DialogFragment {

    public static PlaylistTrackLimitDialog newInstance() {
        return new PlaylistTrackLimitDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = new String[TrackLimit.CHOICES.length];
        // Stays at the first item when the current limit matches none of the choices.
        int checked = 0;
        for (int i = 0; i < items.length; i++) {
            items[i] = TrackLimit.getText(requireContext(), TrackLimit.CHOICES[i]);
            if (TrackLimit.CHOICES[i] == TrackLimit.getLimit()) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.playlist_track_limit)
                .setSingleChoiceItems(items, checked, (dialog, which) -> {
                    // which indexes items, built in the same order as CHOICES, so it picks the
                    // matching limit.
                    TrackLimit.setLimit(TrackLimit.CHOICES[which]);
                    AudioController.getInstance().postEvent(new TrackLimit.Event());
                    dismiss();
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
