/*
 * Lists FileEntry rows in a RecyclerView, each with a folder or file icon and its name, and passes
 * taps to an optional ItemClickListener. setItems replaces the whole list and refreshes every row.
 * A holder looks up its entry only when tapped, using its current adapter position, so it always
 * reads from the list set last.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.theme.ThemeManager;
import folder.FileEntry;
import free.mediaplayer.mp3.audio.music.R;
import image.DefaultImages;
import listener.ItemClickListener;

/** The folders and files of a FolderNavigator folder; a tap goes to the item click listener. */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.Holder> {
    private final LayoutInflater inflater;
    /**
     * The caller's list is held as given; while it is null, no rows are shown.
     */
    private List<FileEntry> items;
    private ItemClickListener<FileEntry> listener;

    public FileListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setOnItemClickListener(ItemClickListener<FileEntry> listener) {
        this.listener = listener;
    }

    public void setItems(List<FileEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.activity_lrc_browser_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Applied on each bind, so a recycled row also takes on the current skin.
        ThemeManager.getInstance().applySkin(holder.itemView);
        FileEntry item = items.get(position);
        holder.image.setImageResource(DefaultImages.getDefaultIcon(item.isFolder()));
        holder.title.setText(item.getName());
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView title;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.lrc_browser_item_image);
            title = view.findViewById(R.id.lrc_browser_item_title);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 (NO_POSITION) while a row is being removed or the data
            // has just changed. The check on position guards against that before indexing items,
            // and also skips the tap when no listener is set.
            int position = getAdapterPosition();
            if (listener != null && position >= 0) {
                listener.onItemClick(items.get(position), v, position);
            }
        }
    }
}
