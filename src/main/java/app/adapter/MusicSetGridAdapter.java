/*
 * Supplies the edit screen with grid-aware row heights for the scroll helper and with cover
 * loading that picks a default image per set. Grid cells get a height derived from the screen
 * width, the span count and the spacing, which depends on whether check boxes are shown. List rows
 * and grid rows without a GridLayoutManager use the standard list item height.
 */
package app.adapter;

import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import free.mediaplayer.mp3.audio.music.R;

import app.billing.UiHelper;
import app.image.CoverLoader;
import app.image.DefaultCovers;

import java.util.List;

import util.ActivityLauncher;
import util.DensityUtils;
import util.DeviceUtil;
import util.FileNames;

public class MusicSetGridAdapter extends MusicSetEditAdapter {
    public MusicSetGridAdapter(ActivityMusicSetEdit activity, MusicRecyclerView recyclerView, List data, List selected) {
        super(activity, recyclerView, data, selected);
    }

    @Override
    protected int getViewTypeHeight(int viewType) {
        if (viewType == 2) {
            RecyclerView.LayoutManager layoutManager = recyclerView3.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                // Spacing grows when check boxes are shown; each value counts both sides, hence
                // the doubling.
                int itemSpacing = DensityUtils.dp2px(activity, showCheckBox ? 8.0f : 2.0f) * 2;
                int borderSpacing = DensityUtils.dp2px(activity, showCheckBox ? 16.0f : 2.0f) * 2;
                int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                // Cell width plus banner plus spacing; with a 1080 px screen, 3 spans and 2 dp
                // being 4 px, (1080 - 8 - 16) / 3 = 352, to which the banner height and 8 px are
                // added.
                return ((DeviceUtil.getScreenWidth(activity) - borderSpacing) - (borderSpacing * (spanCount - 1))) / spanCount + ActivityLauncher.getDimensionPixelSize(activity, R.dimen.music_grid_banner_height) + itemSpacing;
            }
        }
        return UiHelper.getListItemHeight(activity);
    }

    @Override
    protected void bindCover(ImageView imageView, MusicSet musicSet, int position) {
        // Folder sets get a default cover chosen from their folder name; other sets get one chosen
        // from their id.
        if (musicSet.getId() == -6) {
            CoverLoader.loadSetCover(imageView, musicSet, DefaultCovers.forFolder(FileNames.toFolderKey(musicSet.getName())));
        } else {
            CoverLoader.loadSetCover(imageView, musicSet, DefaultCovers.forSetId(musicSet.getId()));
        }
    }
}
