/*
 * Flattens a list of ItemGroup search-result groups into a single RecyclerView list of header rows
 * and item rows. setGroups and setKeyword both store their input and then call rebuild. rebuild
 * gives the keyword to each group, adds the group's header when headers are enabled, then adds the
 * group's matching rows if headers are off or the group is expanded, and refreshes everything. A
 * tap on a header flips its group's expanded flag and rebuilds. Taps on "more" and on item rows go
 * to the Listener.
 */
package adapter;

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
 * The grouped search results: with headers, each group has a header row (tap: fold or unfold, "more":
 * go to that group's own tab) followed, when unfolded, by its rows matching the keyword. Without
 * headers only the rows are shown.
 */
public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view type comes from the class of the object in rows: an ItemGroup gives a header,
     * anything else gives an item row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /** Told about taps on rows (also on a row's menu button, with that view) and on "more". */
    public interface Listener {
        void onItemClick(View view, GroupItem item);

        /**
         * Receives the title string resource id of the group whose "more" was tapped.
         */
        void onTabChanged(int title);
    }

    private final LayoutInflater inflater;
    private final boolean headerEnabled;
    private final Listener listener;
    /**
     * setGroups copies the caller's list into this one, so groups added or removed there later are
     * not seen. The ItemGroup objects themselves are shared, and their expanded flag is changed in
     * place.
     */
    private final List<ItemGroup> groups = new ArrayList<>();
    /** The flattened rows: ItemGroup for a header, GroupItem for a row. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * rebuild passes this to every group before asking for its visible items, so a group's filter
     * always follows the last setKeyword.
     */
    private String keyword;

    public GroupAdapter(Context context, boolean headerEnabled, Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.headerEnabled = headerEnabled;
        this.listener = listener;
    }

    public void setGroups(List<ItemGroup> groups) {
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
        rebuild();
    }

    /**
     * Returns a copy, so callers cannot change the adapter's own list.
     */
    public List<ItemGroup> getGroups() {
        return new ArrayList<>(groups);
    }

    public int getGroupCount() {
        return groups.size();
    }

    /** Shows only the rows whose title contains keyword (lower case); null or empty shows all. */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        rebuild();
    }

    /**
     * Example: headers on, group A expanded with 3 matching rows, group B collapsed. rows becomes
     * [A, a1, a2, a3, B], which is 5 rows. With headers off, A's and B's matching rows follow one
     * another and the expanded flag plays no part.
     */
    private void rebuild() {
        rows.clear();
        for (ItemGroup group : groups) {
            group.setKeyword(keyword);
            if (headerEnabled) {
                rows.add(group);
            }
            // With headers off there is no header to tap, so rows are added whatever the expanded
            // flag says.
            if (!headerEnabled || group.isExpanded()) {
                rows.addAll(group.getVisibleItems());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof ItemGroup ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_search_group_header, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SkinAttributes skin = SkinManager.getInstance().getCurrentSkin();
        Object row = rows.get(position);
        if (holder instanceof HeaderHolder) {
            ItemGroup group = (ItemGroup) row;
            HeaderHolder header = (HeaderHolder) holder;
            header.group = group;
            // The count is the number of rows matching the keyword, and it is shown even when the
            // group is collapsed, e.g. "Songs (3)".
            header.title.setText(header.itemView.getContext().getString(group.getTitleRes())
                    + " (" + group.getVisibleItems().size() + ")");
            header.title.setTextColor(skin.getTextColor());
            header.more.setTextColor(skin.getAccentColor());
        } else {
            GroupItem item = (GroupItem) row;
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.item = item;
            itemHolder.title.setText(item.getTitle());
            itemHolder.subtitle.setText(item.getSubtitle());
            itemHolder.title.setTextColor(skin.getTextColor());
            itemHolder.subtitle.setTextColor(skin.getExtraTextColor());
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView more;
        /**
         * Set on each bind, so the click handler acts on the group this recycled view currently
         * shows.
         */
        ItemGroup group;

        HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.search_group_title);
            more = itemView.findViewById(R.id.search_group_more);
            itemView.setOnClickListener(this);
            more.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == more) {
                listener.onTabChanged(group.getTitleRes());
            } else {
                // Rebuilds the whole flattened list, so every later position shifts; collapsing a
                // group with 3 visible rows removes those 3 positions.
                group.setExpanded(!group.isExpanded());
                rebuild();
            }
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView subtitle;
        GroupItem item;

        ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.search_item_title);
            subtitle = itemView.findViewById(R.id.search_item_subtitle);
            itemView.setOnClickListener(this);
            // The menu button shares this handler; the listener tells a row tap from a menu tap by
            // the view it receives.
            itemView.findViewById(R.id.music_item_menu).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, item);
        }
    }
}
