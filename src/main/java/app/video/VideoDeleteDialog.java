/*
 * Confirms deleting a whole set, with a question that names the set. The set's videos are loaded
 * through getItems only when delete is pressed.
 */
package app.video;

import android.os.Bundle;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.List;

import free.mediaplayer.mp3.audio.music.R;
import loader.MediaLoader;

/** Asks before deleting all videos of a set (a folder) from the device. */
public class VideoDeleteDialog extends DeleteDialog {

    public static VideoDeleteDialog newInstance(MediaSet set) {
        VideoDeleteDialog dialog = new VideoDeleteDialog();
        Bundle args = new Bundle();
        // No closeScreen is stored, so the inherited onDeleted leaves the screen open.
        args.putParcelable("set", set);
        dialog.setArguments(args);
        return dialog;
    }

    private MediaSet getSet() {
        return requireArguments().getParcelable("set");
    }

    @Override
    protected List<MediaItem> getItems() {
        // Loaded anew on each call rather than kept in the arguments.
        return MediaLoader.loadMediaItems(1, getSet(), false);
    }

    @Override
    protected String getMessage() {
        return getString(R.string.video_delete_set_tip, getSet().getName());
    }
}
