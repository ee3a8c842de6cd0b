/*
 * Shows a multi-choice list whose first entry mirrors the subtitle visibility setting. Ticking or
 * unticking it saves the setting at once.
 */
package app.video;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import free.mediaplayer.mp3.audio.music.R;
import settings.AppSettings;

/** What the player screen shows while a video plays (the video settings' "Display in playback"). */
public class DisplayInPlaybackDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the first entry has a stored state, and this array gives it the current one.
        boolean[] checked = {AppSettings.getInstance().isSubtitleVisible()};
        return new AlertDialog.Builder(requireActivity()).setTitle(R.string.video_setting_display_in_playback)
                .setMultiChoiceItems(R.array.video_display_in_playback, checked, (dialog, which, isChecked) -> {
                    // Other entries change nothing; OK only closes the dialog, since each change
                    // is already saved.
                    if (which == 0) {
                        AppSettings.getInstance().setSubtitleVisible(isChecked);
                    }
                })
                .setPositiveButton(R.string.ok, null).create();
    }
}
