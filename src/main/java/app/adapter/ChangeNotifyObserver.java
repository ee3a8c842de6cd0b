/*
 * Sends item insertions and removals to onChanged, so a subclass handles those structural changes
 * and full refreshes in a single method.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ChangeNotifyObserver extends RecyclerView.AdapterDataObserver {
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }
}
