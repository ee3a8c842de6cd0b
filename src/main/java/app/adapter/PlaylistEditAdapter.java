/*
 * Binds playlist rows for the playlist edit screen and changes a row's look while it is dragged.
 * Covers load with a default picked by set id. Starting a drag tints the row to suit a dark or
 * light skin, and ending it clears the tint and runs the inherited refresh task.
 */
package app.adapter;

import android.view.View;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.image.CoverLoader;
import app.image.DefaultCovers;
import app.theme.ThemeManager;

import java.util.List;

public class PlaylistEditAdapter extends PlaylistEditAdapter2 {
    public PlaylistEditAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, androidx.recyclerview.widget.ItemTouchHelper touchHelper, List items, List selected) {
        super(activity, recyclerView, touchHelper, items, selected);
    }

    @Override
    protected PlaylistViewHolder createHolder(View view) {
        return new PlaylistViewHolder(view);
    }

    public class PlaylistViewHolder extends PlaylistEditHolder {
        public PlaylistViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindContent(MusicSet musicSet, int position) {
            CoverLoader.loadSetCover(this.album, musicSet, DefaultCovers.forSetId(musicSet.getId()));
        }

        @Override
        public void onDragEnd() {
            // Colour 0 is fully transparent, which removes the drag tint.
            this.itemView.setBackgroundColor(0);
            // Runs the refresh task inherited from the base holder once the drag is over.
            this.refreshRunnable.run();
        }

        @Override
        public void onDragStart() {
            // A different fixed tint is used on dark and on light skins.
            if (ThemeManager.getInstance().getCurrentSkin().isDark()) {
                this.itemView.setBackgroundColor(234881023);
            } else {
                this.itemView.setBackgroundColor(218103808);
            }
        }
    }
}
