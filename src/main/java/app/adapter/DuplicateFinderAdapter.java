/*
 * Lists groups of duplicate tracks as expandable rows built on ExpandableAdapter. Each group row
 * shows a representative track; when the group is expanded, its member tracks appear below it as
 * numbered child rows. Child selection is kept in the shared SelectionManager rather than in the
 * rows, and refreshAll pushes an "updateState" payload so bound child rows only re-read that
 * state. Tapping a group row toggles its expanded flag, calls collapseOthers, and inserts or
 * removes its child rows in place.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.MusicUtil;
import app.duplicate.DuplicateGroup;
import app.expandable.ExpandableAdapter;
import image.ImageLoader;
import app.theme.ThemeManager;
import app.ui.SelectionManager;
import util.DateUtil;
import util.FileNames;

import com.prisario.music.entity.Music;

import com.lb.library.ListUtil;

import free.mediaplayer.mp3.audio.music.R;

import java.util.List;

public class DuplicateFinderAdapter extends ExpandableAdapter {
    private final LayoutInflater inflater;
    private final SelectionManager selectionManager;
    /**
     * Elements are cast to DuplicateGroup when read by group position; setGroups replaces the list
     * and then calls rebuildItems.
     */
    private List groups;

    public DuplicateFinderAdapter(LayoutInflater inflater, SelectionManager selectionManager) {
        this.inflater = inflater;
        this.selectionManager = selectionManager;
    }

    @Override
    public int itemTypeAt(int position) {
        // Returns the group's child count while it is expanded and 0 while it is collapsed: a
        // group with 3 children yields 3 or 0.
        DuplicateGroup group = (DuplicateGroup) groups.get(position);
        return group.isExpanded() ? group.getChildCount() : 0;
    }

    @Override
    public int getGroupCount() {
        return ListUtil.size(this.groups);
    }

    @Override
    public void bindChildHolder(@NonNull RecyclerView.ViewHolder holder, int groupPosition, int childPosition, List payloads) {
        DuplicateGroup group = (DuplicateGroup) groups.get(groupPosition);
        ((DuplicateChildHolder) holder).bind(group.getChild(childPosition), childPosition);
    }

    @Override
    public void bindGroupHolder(@NonNull RecyclerView.ViewHolder holder, int changePosition, List payloads) {
        DuplicateGroup group = (DuplicateGroup) groups.get(changePosition);
        ((DuplicateGroupHolder) holder).bind(group);
    }

    @Override
    public RecyclerView.ViewHolder createChildHolder(ViewGroup parent) {
        return new DuplicateChildHolder(inflater.inflate(R.layout.activity_duplicated_finder_child_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createGroupHolder(ViewGroup parent) {
        return new DuplicateGroupHolder(inflater.inflate(R.layout.activity_duplicated_finder_group_item, parent, false));
    }

    public void refreshAll() {
        // Marks every row as changed with the "updateState" payload, so checkmarks refresh without
        // rebinding text and artwork.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, List payloads) {
        // When the payload is present, child rows only re-read their selection and group rows are
        // left untouched. Binds without it go to the superclass.
        if (payloads.contains("updateState")) {
            if (holder instanceof DuplicateChildHolder) {
                ((DuplicateChildHolder) holder).updateSelection();
                return;
            }
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    public void setGroups(List groups) {
        this.groups = groups;
        rebuildItems();
    }

    private final class DuplicateChildHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Music music;
        private final TextView title;
        private final TextView number;
        private final TextView artist;
        private final ImageView menu;

        public DuplicateChildHolder(View view) {
            super(view);
            this.number = view.findViewById(R.id.music_item_number);
            this.menu = view.findViewById(R.id.music_item_menu);
            this.title = view.findViewById(R.id.music_item_title);
            this.artist = view.findViewById(R.id.music_item_artist);
            view.setOnClickListener(this);
        }

        void bind(Music music, int i) {
            this.music = music;
            // The title is the file name without its extension. The artist field shows the
            // modified date, scaled by 1000 before DateUtil.format, so 1,700,000,000 becomes
            // 1,700,000,000,000.
            this.title.setText(FileNames.stripExtension(music.getDisplayName()));
            this.artist.setText(DateUtil.format(music.getDateModified() * 1000, null));
            // Children are numbered from 1: childPosition 0 shows "1".
            this.number.setText(String.valueOf(i + 1));
            updateSelection();
            ThemeManager.getInstance().refreshSkin(this.itemView);
        }

        void updateSelection() {
            // The menu icon's selected state mirrors SelectionManager, so it serves as the
            // checkmark that onClick reads.
            this.menu.setSelected(selectionManager.isSelected(this.music));
        }

        @Override
        public void onClick(View view) {
            // Requests the inverse of what the icon shows. The icon is not changed here; it
            // follows the next bind or "updateState" refresh.
            selectionManager.setSelected(this.music, !this.menu.isSelected());
        }
    }

    private final class DuplicateGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView album;
        private DuplicateGroup group;
        private final ImageView menu;
        private final TextView title;
        private final TextView info;

        public DuplicateGroupHolder(View view) {
            super(view);
            this.album = view.findViewById(R.id.music_item_album);
            this.title = view.findViewById(R.id.music_item_title);
            this.info = view.findViewById(R.id.music_item_artist);
            this.menu = view.findViewById(R.id.music_item_menu);
            view.setOnClickListener(this);
        }

        /**
         * Scrolls only when the parent is a RecyclerView with a LinearLayoutManager and position i
         * lies past the last fully visible row. This way, expanding a group near the bottom brings
         * its first child into view.
         */
        private void scrollToVisible(ViewParent viewParent, int i) {
            if (viewParent instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) viewParent;
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (i > linearLayoutManager.findLastCompletelyVisibleItemPosition()) {
                        linearLayoutManager.scrollToPosition(i);
                    }
                }
            }
        }

        void bind(DuplicateGroup group) {
            this.group = group;
            Music music = group.getMusic();
            this.title.setText(music.getTitle());
            // The info text is the formatted file size, then a space, then the artist.
            this.info.setText(MusicUtil.formatSize(this.info.getContext(), music.getSize()));
            info.append(" " + music.getArtist());
            ImageLoader.loadAlbumArt(this.album, music, 4);
            ThemeManager.getInstance().refreshSkin(this.itemView);
        }

        @Override
        public void onClick(View view) {
            // The old flag is captured before toggling because it decides below whether rows are
            // inserted or removed.
            boolean isExpanded = this.group.isExpanded();
            this.group.setExpanded(!isExpanded);
            int childCount = this.group.getChildCount();
            // A group with no children only flips its flag: no rows change and collapseOthers is
            // not called.
            if (childCount > 0) {
                collapseOthers();
                // Child rows start right after the group row. For a group at position 4 with 3
                // children, positions 5 to 7 are inserted or removed, and on expand
                // scrollToVisible targets position 5.
                int adapterPosition = getAdapterPosition() + 1;
                if (!isExpanded) {
                    notifyItemRangeInserted(adapterPosition, childCount);
                    scrollToVisible(this.itemView.getParent(), adapterPosition);
                    return;
                }
                notifyItemRangeRemoved(adapterPosition, childCount);
            }
        }
    }
}
