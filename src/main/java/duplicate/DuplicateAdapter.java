/*
 * Shows groups of identical videos as one flat list of header rows and video rows, and tracks
 * which videos the user marked. Changes to the groups or to the whole selection go through
 * refresh, which rebuilds rows from groups, redraws the list and reports the selected count. A tap
 * on a video row toggles that one video in VideoHolder and reports the count without rebuilding
 * rows. Groups, removals and the selection match videos through MediaItem equality.
 */
package duplicate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.adapter.SelectionCountListener;
import app.audio.MusicUtil;
import free.mediaplayer.mp3.audio.music.R;
import helper.MediaSetHelper;
import mediautil.MediaItemUtil;
import thumbnail.ThumbnailLoader;
import thumbnail.ThumbnailRequest;

/**
 * The duplicate screen's list: each group of same videos under a header, each video with a
 * selector. Selection changes go to the SelectionCountListener.
 */
public class DuplicateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Keeps the list passed to setData itself, not a copy; updateItems replaces it with new lists.
     */
    private List<List<MediaItem>> groups = new ArrayList<>();
    /** Group headers (Integer: the group's size) and videos, in list order. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * A LinkedHashSet ignores a second add of the same video and keeps insertion order, so
     * getSelectedItems returns videos in the order they were selected.
     */
    private final Set<MediaItem> selected = new LinkedHashSet<>();
    private SelectionCountListener countListener;

    public DuplicateAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setSelectionCountListener(SelectionCountListener listener) {
        this.countListener = listener;
    }

    /** The groups of same videos to show; the selection starts empty. */
    public void setData(List<List<MediaItem>> groups) {
        // Null becomes an empty list so refresh and setSelectAll can loop without checks.
        this.groups = groups == null ? new ArrayList<List<MediaItem>>() : groups;
        selected.clear();
        refresh();
    }

    public List<List<MediaItem>> getData() {
        return groups;
    }

    /** Drops removed (deleted) videos; a group left with one video is no duplicate any more. */
    public void updateItems(Collection<MediaItem> removed) {
        List<List<MediaItem>> left = new ArrayList<>();
        for (List<MediaItem> group : groups) {
            List<MediaItem> rest = new ArrayList<>(group);
            // Example: a group of three losing one video keeps two and stays; a group of two
            // losing one keeps one and is dropped.
            rest.removeAll(removed);
            if (rest.size() > 1) {
                left.add(rest);
            }
        }
        groups = left;
        // Removed videos also leave the selection, so getSelectedSize and the reported count stop
        // counting them.
        selected.removeAll(removed);
        refresh();
    }

    public List<MediaItem> getSelectedItems() {
        // Returns a copy, so callers cannot change the selection through it.
        return new ArrayList<>(selected);
    }

    /** The total size (bytes) of the selected videos. */
    public long getSelectedSize() {
        long size = 0;
        for (MediaItem item : selected) {
            // Summed in a long, since several large videos can pass the int range.
            size += item.getSize();
        }
        return size;
    }

    public void clearSelection() {
        selected.clear();
        refresh();
    }

    /** Selects every video but the first of each group (the one kept), or none. */
    public void setSelectAll(boolean selectAll) {
        selected.clear();
        // When selectAll is false the loop runs over an empty list and the selection stays
        // cleared; for a group of three, subList(1, 3) selects the second and third videos.
        for (List<MediaItem> group : selectAll ? groups : new ArrayList<List<MediaItem>>()) {
            selected.addAll(group.subList(1, group.size()));
        }
        refresh();
    }

    private void refresh() {
        // Example: groups [[a, b], [c, d, e]] become rows [2, a, b, 3, c, d, e], each header an
        // Integer holding its group's size.
        rows.clear();
        for (List<MediaItem> group : groups) {
            rows.add(group.size());
            rows.addAll(group);
        }
        // The whole list is redrawn because rows was rebuilt from scratch.
        notifyDataSetChanged();
        if (countListener != null) {
            countListener.onSelectedCountChanged(selected.size());
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header (an Integer row), type 1 a video; onCreateViewHolder picks the layout
        // from this.
        return rows.get(position) instanceof MediaItem ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The header needs no fields of its own; onBindViewHolder casts its itemView to
            // TextView, so the header layout's root must be one.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.video_item_duplicate_header, parent, false)) {
            };
        }
        return new VideoHolder(inflater.inflate(R.layout.video_item_duplicate, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The row at a position has the same kind as the holder made for that position's view
        // type, so the casts below hold.
        Object row = rows.get(position);
        if (holder instanceof VideoHolder) {
            ((VideoHolder) holder).bind((MediaItem) row);
        } else {
            ((TextView) holder.itemView).setText(holder.itemView.getContext().getString(R.string.video_duplicate_group, (Integer) row));
        }
    }

    private class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView frame;
        private final TextView name;
        private final TextView info;
        private final ImageView selector;
        /**
         * The video bound last, used by onClick.
         */
        private MediaItem item;

        VideoHolder(View view) {
            super(view);
            frame = view.findViewById(R.id.image_video_frame);
            name = view.findViewById(R.id.tv_video_name);
            info = view.findViewById(R.id.tv_video_size);
            selector = view.findViewById(R.id.image_video_selector);
            view.setOnClickListener(this);
        }

        void bind(MediaItem item) {
            this.item = item;
            name.setText(MediaItemUtil.getDisplayName(item));
            info.setText(MusicUtil.formatSize(itemView.getContext(), item.getSize()) + "  " + item.getPath());
            // Reset on each bind, so a recycled view does not show the selection state of the
            // video it held before.
            selector.setSelected(selected.contains(item));
            ThumbnailLoader.load(frame, new ThumbnailRequest(item).setOptions(MediaSetHelper.getThumbnailOptions(false, false)));
        }

        @Override
        public void onClick(View v) {
            // remove returns false when the video was not selected, so this toggles it in one
            // step.
            if (!selected.remove(item)) {
                selected.add(item);
            }
            // Only this row's selector is updated; rows are not rebuilt and the list is not
            // redrawn.
            selector.setSelected(selected.contains(item));
            if (countListener != null) {
                countListener.onSelectedCountChanged(selected.size());
            }
        }
    }
}
