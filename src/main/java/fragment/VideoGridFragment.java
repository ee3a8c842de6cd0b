/*
 * Reuses all of VideoListFragment's loading and selection, changing only the item layout and the
 * layout manager.
 */
package fragment;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import free.mediaplayer.mp3.audio.music.R;

/** All videos as a grid of thumbnails (two columns, more on tablets). */
public class VideoGridFragment extends VideoListFragment {

    public static VideoGridFragment newInstance() {
        // No set, no edit mode and no preselected video, so every video is shown.
        return withArgs(new VideoGridFragment(), null, false, -1);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.video_item_grid;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Four columns when isLarge is set, otherwise two.
        return new GridLayoutManager(getContext(), isLarge ? 4 : 2);
    }
}
