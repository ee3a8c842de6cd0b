/*
 * Keeps an unfiltered source list next to the shown item list and rebuilds the shown list whenever
 * the source or the filter text changes. Subclasses decide through matchesFilter whether an item
 * passes the current text. After each rebuild the adapter notifies RecyclerView and then runs the
 * onDataChanged hook.
 */
package app.adapter;

import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterableAdapter extends ItemListAdapter {
    protected List sourceList;
    protected String filterText;

    public FilterableAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
        this.filterText = "";
        this.items = new ArrayList();
    }

    public abstract boolean matchesFilter(Object item, String filter);

    public void setFilter(String filter) {
        // Null is stored as an empty string, so matchesFilter never receives a null filter.
        this.filterText = filter == null ? "" : filter;
        // With no source yet, only the text is stored; setSourceData applies it later.
        if (this.sourceList != null) {
            this.items.clear();
            for (Object item : this.sourceList) {
                if (matchesFilter(item, this.filterText)) {
                    this.items.add(item);
                }
            }
            notifyDataSetChanged();
            onDataChanged();
        }
    }

    public void setSourceData(List sourceList) {
        this.sourceList = sourceList;
        // The shown list is always emptied, so a null source leaves no items.
        this.items.clear();
        if (sourceList != null) {
            for (Object item : sourceList) {
                if (matchesFilter(item, this.filterText)) {
                    this.items.add(item);
                }
            }
        }
        notifyDataSetChanged();
        onDataChanged();
    }

    public String getFilterText() {
        return this.filterText;
    }
}
