/*
 * Flattens sections into one row list for a RecyclerView, storing a Section where a header is
 * drawn and a ListItem for each row. Each change of sections or filter text rebuilds that list,
 * pushing the filter into every section first so its rows and its header count use the same text.
 * Headers and rows use two layouts, chosen by getItemViewType; row holders pass taps to the
 * listener.
 */
package section;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;
import skin.SkinManager;

/**
 * Shows sections of rows: a header per section that asks for one, then the rows whose title
 * contains the filter text (setTitle). Taps on a row and on its menu button go to the listener.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A row is a header exactly when the object stored for it is a Section.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public interface Listener {
        void onItemClick(View view, ListItem item);
    }

    private final LayoutInflater inflater;
    private final Listener listener;
    private final List<Section> sections = new ArrayList<>();
    /** Section for a header, ListItem for a row. */
    private final List<Object> rows = new ArrayList<>();
    private String filter;

    public SectionAdapter(Context context, Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Copies the given list, so later changes to the caller's list reach the adapter only through
     * another call; null leaves no sections.
     */
    public void setSections(List<Section> sections) {
        this.sections.clear();
        if (sections != null) {
            this.sections.addAll(sections);
        }
        rebuild();
    }

    public List<Section> getSections() {
        return new ArrayList<>(sections);
    }

    /** Filters the rows by the lower-case text; null or empty shows them all. */
    public void setTitle(String filter) {
        this.filter = filter;
        rebuild();
    }

    private void rebuild() {
        rows.clear();
        for (Section section : sections) {
            // Must come before getPlayableItems, which filters by the section's own copy of the
            // text.
            section.setFilter(filter);
            if (section.isShowHeader()) {
                rows.add(section);
            }
            rows.addAll(section.getPlayableItems());
        }
        // The whole list is redrawn, since rows may have been added, dropped or moved anywhere.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof Section ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_search_group_header, parent, false);
            // Headers here never show the more button of the shared header layout.
            view.findViewById(R.id.search_group_more).setVisibility(View.GONE);
            // ViewHolder is abstract, so an empty anonymous subclass holds the header view.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new ItemHolder(inflater.inflate(R.layout.item_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SkinAttributes skin = SkinManager.getInstance().getCurrentSkin();
        Object row = rows.get(position);
        if (row instanceof Section) {
            Section section = (Section) row;
            TextView title = holder.itemView.findViewById(R.id.search_group_title);
            // The count is of matching rows only: a section with 3 of its 10 songs matching the
            // filter shows its title followed by " (3)".
            title.setText(holder.itemView.getContext().getString(section.getTitleRes())
                    + " (" + section.getPlayableItems().size() + ")");
            title.setTextColor(skin.getTextColor());
        } else {
            ItemHolder itemHolder = (ItemHolder) holder;
            ListItem item = (ListItem) row;
            // Kept for onClick, so a recycled holder reports the row it now shows, not the one it
            // first showed.
            itemHolder.item = item;
            itemHolder.title.setText(item.getTitle());
            itemHolder.subtitle.setText(item.getSubtitle());
            itemHolder.title.setTextColor(skin.getTextColor());
            itemHolder.subtitle.setTextColor(skin.getExtraTextColor());
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView subtitle;
        ListItem item;

        ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.search_item_title);
            subtitle = itemView.findViewById(R.id.search_item_subtitle);
            itemView.setOnClickListener(this);
            // The row and its menu button share one handler; the listener receives the tapped view
            // and can tell the two apart by it.
            itemView.findViewById(R.id.music_item_menu).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, item);
        }
    }
}
