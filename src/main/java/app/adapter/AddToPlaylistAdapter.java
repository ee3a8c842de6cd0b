/*
 * Shows a list of music sets to add to a playlist. A fixed header row at position 0 opens the
 * new-playlist dialog, and one checkable row per item follows it, so adapter position p > 0 maps
 * to items index p - 1. Selection changes from a row tap, addSelection or restoreSelection all
 * land in the shared selected set, and each one reports the new count to the optional
 * SelectionListener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.NewPlaylistDialog;
import app.dialog.builder.BackupTextFormatter;
import app.image.DefaultCovers;
import image.ImageLoader;
import app.theme.ThemeManager;
import util.ClickGuard;
import util.ViewUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import com.lb.library.ListUtil;

import free.mediaplayer.mp3.audio.music.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddToPlaylistAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * Rows read this set in bind to show their checkbox, so it outlives any single holder. Because
     * it is a HashSet, adding a set that is already present leaves the count unchanged.
     */
    private final Set<MusicSet> selected;
    private SelectionListener listener;
    private List items;

    public AddToPlaylistAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        selected = new HashSet<>();
    }

    @Override
    public int getItemCount() {
        // Adds one for the header row: with three items the adapter reports four positions.
        return ListUtil.size(items) + 1;
    }

    /**
     * Rebinds every row so the check shows on whichever row holds the set. The listener fires even
     * when the set was already selected.
     */
    public void addSelection(MusicSet musicSet) {
        selected.add(musicSet);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selected.size());
        }
    }

    /**
     * Returns the live set itself, so callers see later taps, and any change a caller makes shows
     * up on the next bind.
     */
    public Set<MusicSet> getSelected() {
        return selected;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header and type 2 is every item row; onCreateViewHolder and
        // onBindViewHolder branch on these same values.
        return position == 0 ? 1 : 2;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ThemeManager.getInstance().refreshSkin(holder.itemView);
        // The header has nothing to bind. Item rows subtract one from the position to skip the
        // header, so position 1 binds items index 0.
        if (holder.getItemViewType() == 1) {
            return;
        }
        ((AddItemHolder) holder).bind((MusicSet) this.items.get(position - 1));
    }

    public interface SelectionListener {
        void onSelectionChanged(int selectedCount);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new AddHeaderHolder(inflater.inflate(R.layout.activity_add_to_playlist_header, parent, false));
        }
        View itemView = inflater.inflate(R.layout.activity_add_to_playlist_item, parent, false);
        return new AddItemHolder(itemView);
    }

    private class AddItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MusicSet music;

        ImageView album;
        ImageView checkbox;
        TextView title, extra;

        public AddItemHolder(View itemView) {
            super(itemView);
            album = itemView.findViewById(R.id.music_item_album);
            checkbox = itemView.findViewById(R.id.music_item_checkbox);
            title = itemView.findViewById(R.id.music_item_title);
            extra = itemView.findViewById(R.id.music_item_extra);
            itemView.setOnClickListener(this);
        }

        public void bind(MusicSet music) {
            this.music = music;
            // Type 1 sets get a fixed default cover with no image load; other types load album
            // art, falling back to their type's default cover.
            if (music.getType() == 1) {
                ImageLoader.setResource(album, DefaultCovers.getDefaultCover(1));
            } else {
                ImageLoader.loadAlbum(album, music, DefaultCovers.getDefaultCover(music.getType()));
            }
            title.setText(BackupTextFormatter.getDisplayName(music));
            extra.setText(BackupTextFormatter.getDescription(music));
            // Checkbox state comes from the shared set because a recycled holder may have shown
            // another set before.
            checkbox.setSelected(selected.contains(music));
            // Rows tagged with the string "disabled" pass false to ViewUtil.setEnabled; any other
            // tag, including null, passes true.
            ViewUtil.setEnabled(itemView, !"disabled".equals(music.getTag()));
        }

        @Override
        public void onClick(View v) {
            // remove returns true only if the set was selected, so one call both tests and
            // unselects. The checkbox is updated in place instead of notifying the adapter.
            if (selected.remove(music)) {
                checkbox.setSelected(false);
            } else {
                selected.add(music);
                checkbox.setSelected(true);
            }
            if (listener != null) {
                listener.onSelectionChanged(selected.size());
            }
        }
    }

    private class AddHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AddHeaderHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ImageLoader.setResource((ImageView) itemView.findViewById(R.id.music_item_album), R.drawable.vector_playlist_add);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored when ClickGuard.check() returns false. The context is cast to
            // BaseActivity to reach its fragment manager for the dialog.
            if (ClickGuard.check()) {
                FragmentActivity activity = (BaseActivity) v.getContext();
                NewPlaylistDialog.createForTarget(0).show(activity.getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * Replaces the whole selection with the given set's contents, rebinds all rows and reports the
     * new count.
     */
    public void restoreSelection(Set<MusicSet> artistSelected) {
        this.selected.clear();
        this.selected.addAll(artistSelected);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selected.size());
        }
    }
}
