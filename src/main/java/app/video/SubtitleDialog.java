/*
 * Lists the subtitle files beside a video, with a "none" entry first, and checks the one stored
 * for this video's path. Picking an entry stores its path, or null for none, under the video's
 * path. It then posts a VideoSubtitleEvent and closes the dialog.
 */
package app.video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bus.EventBus;
import events.VideoSubtitleEvent;
import free.mediaplayer.mp3.audio.music.R;
import settings.AppSettings;

/** Picks the subtitle file (srt, ass, ssa, vtt in the video's folder) shown with a video, or none. */
public class SubtitleDialog extends DialogFragment {

    public static SubtitleDialog newInstance(MediaItem item) {
        SubtitleDialog dialog = new SubtitleDialog();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String path = ((MediaItem) requireArguments().getParcelable("item")).getPath();
        final List<File> files = new ArrayList<>();
        // listFiles gives null when the folder cannot be listed; the list then stays empty and
        // only "none" is offered.
        File[] siblings = new File(path).getParentFile().listFiles();
        if (siblings != null) {
            // Files sort by path, which within one folder means by name.
            Arrays.sort(siblings);
            for (File file : siblings) {
                // Lowercasing lets "Movie.SRT" match; at least one character must come before the
                // extension.
                if (file.getName().toLowerCase().matches(".+\\.(srt|ass|ssa|vtt)")) {
                    files.add(file);
                }
            }
        }
        String[] names = new String[files.size() + 1];
        names[0] = getString(R.string.video_subtitle_none);
        // Entry i+1 holds file i; checked stays 0, the "none" entry, when the stored subtitle is
        // not among the files.
        int checked = 0;
        String current = AppSettings.getInstance().getSubtitle(path);
        for (int i = 0; i < files.size(); i++) {
            names[i + 1] = files.get(i).getName();
            if (files.get(i).getPath().equals(current)) {
                checked = i + 1;
            }
        }
        return new AlertDialog.Builder(requireActivity()).setTitle(R.string.video_subtitle)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: with a.srt and b.vtt listed, which = 2 stores the path of
                        // files.get(1), b.vtt.
                        AppSettings.getInstance().setSubtitle(path, which == 0 ? null : files.get(which - 1).getPath());
                        EventBus.getInstance().post(new VideoSubtitleEvent());
                        dialog.dismiss();
                    }
                }).create();
    }
}
