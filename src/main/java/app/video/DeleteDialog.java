package app.video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.prisario.mediaplayer.entity.MediaItem;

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

    /** The videos to delete. */
    protected List<MediaItem> getItems() {
        return Collections.singletonList((MediaItem) requireArguments().getParcelable("item"));
    }

    /** The question asked. */
    protected String getMessage() {
        MediaItem item = requireArguments().getParcelable("item");
        return getString(R.string.delete_file_tip, item.getTitle());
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
                        VideoActionHelper.delete(activity, getItems());
                        if (requireArguments().getBoolean("closeScreen")) {
                            activity.finish();
                        }
                    }
                }).create();
    }
}
