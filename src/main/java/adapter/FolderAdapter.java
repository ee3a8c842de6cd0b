package adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import wrapper.Pair;

/** A list of folders (MusicSet) followed by songs (Music), given together as a Pair. */
public abstract class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final List<Object> items = new ArrayList<>();

    /** first: the folders, second: the songs; either may be null. */
    public void updateData(Pair pair) {
        items.clear();
        if (pair.getFirst() != null) {
            items.addAll((List) pair.getFirst());
        }
        if (pair.getSecond() != null) {
            items.addAll((List) pair.getSecond());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
