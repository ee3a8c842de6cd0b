/*
 * Adds a selection set to the filterable list: each row click toggles the clicked item in the set,
 * redraws that row with a state refresh and reports the new count. The set keeps selection order
 * and no duplicates, and it survives filtering because it is separate from the shown list. Every
 * state refresh, whole or single row, ends by telling the count listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SelectableAdapter extends FilterableAdapter {
    /**
     * Insertion-ordered, so the selection is returned in the order items were picked.
     */
    protected final Set selectedSet = new LinkedHashSet();
    protected SelectionCountListener selectionListener;

    public SelectableAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
    }

    public Set getSelectedItems() {
        // Returns the live set, not a copy.
        return this.selectedSet;
    }

    public int getSelectedCount() {
        return this.selectedSet.size();
    }

    public boolean isSelected(Object item) {
        return this.selectedSet.contains(item);
    }

    /** Same as isSelected, for subclasses that give isSelected another meaning. */
    public boolean isChecked(Object item) {
        return this.selectedSet.contains(item);
    }

    public void setSelectionListener(SelectionCountListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void refreshState() {
        // Rows are redrawn first and the count is reported after.
        super.refreshState();
        if (this.selectionListener != null) {
            this.selectionListener.onSelectedCountChanged(getSelectedCount());
        }
    }

    @Override
    public void refreshItem(int position) {
        super.refreshItem(position);
        if (this.selectionListener != null) {
            this.selectionListener.onSelectedCountChanged(getSelectedCount());
        }
    }

    @Override
    protected void onItemClick(Object item, View view, int position) {
        // Toggles the selection of the clicked item
        if (!this.selectedSet.remove(item)) {
            this.selectedSet.add(item);
        }
        // The set changes before the row redraws and before the external listener runs, so both
        // see the new selection.
        refreshItem(position);
        super.onItemClick(item, view, position);
    }
}
