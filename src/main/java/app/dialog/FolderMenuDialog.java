/*
 * Pops up a menu for one video folder. "Select" opens the edit screen on a VideoSet copy of the
 * folder. "Rename", added only when the folder has a path, passes the folder to VideoActionHelper.
 */
package app.dialog;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.video.activity.EditActivity;
import com.prisario.video.entity.VideoSet;

import app.video.VideoActionHelper;
import free.mediaplayer.mp3.audio.music.R;

/** The "more" menu of one folder's videos: select videos (to delete them) or rename the folder. */
public class FolderMenuDialog implements PopupMenu.OnMenuItemClickListener {
    private final Activity activity;
    private final MediaSet mediaSet;

    public FolderMenuDialog(Activity activity, MediaSet mediaSet) {
        this.activity = activity;
        this.mediaSet = mediaSet;
    }

    public void show(View anchor) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        // The string resource id also serves as the item id, which onMenuItemClick compares
        // against.
        menu.getMenu().add(0, R.string.video_select, 0, R.string.video_select);
        if (mediaSet != null && mediaSet.getPath() != null) {
            menu.getMenu().add(0, R.string.video_rename, 0, R.string.video_rename);
        }
        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.string.video_select) {
            VideoSet videoSet = null;
            if (mediaSet != null) {
                // Copies type, name and path into a VideoSet, the type EditActivity takes. A null
                // folder passes null on.
                videoSet = new VideoSet(mediaSet.getType(), mediaSet.getName());
                videoSet.setPath(mediaSet.getPath());
            }
            EditActivity.start(activity, videoSet);
        } else {
            VideoActionHelper.rename(activity, mediaSet);
        }
        return true;
    }
}
