/*
 * Builds a delete confirmation whose arguments carry one video under "item", optionally a list
 * under "items", and the closeScreen flag. The positive button passes getItems to
 * VideoActionHelper.delete and then calls onDeleted. Subclasses change the list, the question and
 * the follow-up by overriding these three hooks.
 */
package app.video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import free.mediaplayer.mp3.audio.music.R;

/** Asks before deleting a video from the device; closeScreen finishes the host screen afterwards. */
public class DeleteDialog extends DialogFragment {

    public static DeleteDialog newInstance(MediaItem item, boolean closeScreen) {
        DeleteDialog dialog = new DeleteDialog();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        args.putBoolean("closeScreen", closeScreen);
        dialog.setArguments(args);
        return dialog;
    }

    /** Asks before deleting several videos (type 1, the only kind this dialog deletes). */
    public static DeleteDialog newInstance(ArrayList<MediaItem> items, int type) {
        // The list must not be empty: its first entry fills "item", which the single-video
        // question reads, and closeScreen is false, so the host screen stays open.
        DeleteDialog dialog = newInstance(items.get(0), false);
        dialog.requireArguments().putParcelableArrayList("items", items);
        return dialog;
    }

    /** The videos to delete. */
    protected List<MediaItem> getItems() {
        List<MediaItem> items = requireArguments().getParcelableArrayList("items");
        // Without "items", the one video under "item" is wrapped in a single-entry list.
        return items != null ? items : Collections.singletonList((MediaItem) requireArguments().getParcelable("item"));
    }

    /** The question asked. */
    protected String getMessage() {
        MediaItem item = requireArguments().getParcelable("item");
        int count = getItems().size();
        // Two or more videos get the counted question; a single video gets the question naming the
        // "item" video's title.
        return count > 1 ? getString(R.string.video_delete_videos_tip, count) : getString(R.string.delete_file_tip, item.getTitle());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = requireActivity();
        return new AlertDialog.Builder(activity).setTitle(R.string.delete).setMessage(getMessage())
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is read at click time, from the arguments or, in subclasses,
                        // from their own source, and the deletion finishes before onDeleted runs.
                        VideoActionHelper.delete(activity, getItems());
                        onDeleted(activity);
                    }
                }).create();
    }

    /** After the deletion: finishes the host screen when asked to. */
    protected void onDeleted(FragmentActivity activity) {
        // A missing closeScreen reads as false, so subclasses that never set it leave the screen
        // open.
        if (requireArguments().getBoolean("closeScreen")) {
            activity.finish();
        }
    }
}
