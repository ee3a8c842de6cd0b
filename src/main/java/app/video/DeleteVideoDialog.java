/*
 * Reuses DeleteDialog's confirm-and-delete flow for a list chosen on EditActivity. After the
 * deletion, that screen has its selection cleared and its data reloaded.
 */
package app.video;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.activity.EditActivity;

import java.util.ArrayList;
import java.util.List;

import free.mediaplayer.mp3.audio.music.R;

/** Asks before deleting the videos chosen on EditActivity; afterwards the screen reloads with none chosen. */
public class DeleteVideoDialog extends DeleteDialog {

    /**
     * Only "items" is stored, with no "item", so the overrides below must not fall back to the
     * base methods that read it.
     */
    public static void show(EditActivity activity, ArrayList<MediaItem> videos) {
        DeleteVideoDialog dialog = new DeleteVideoDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("items", videos);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    @Override
    protected List<MediaItem> getItems() {
        return requireArguments().getParcelableArrayList("items");
    }

    /**
     * Always asks the counted question, even for one video, since no title is stored.
     */
    @Override
    protected String getMessage() {
        return getString(R.string.video_delete_videos_tip, getItems().size());
    }

    @Override
    protected void onDeleted(FragmentActivity activity) {
        ((EditActivity) activity).clearSelection();
        ((EditActivity) activity).loadData();
    }
}
