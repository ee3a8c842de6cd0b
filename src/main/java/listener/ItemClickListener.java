package listener;

import android.view.View;

/**
 * Told when an item of a list is clicked: the item, the clicked view and its adapter position.
 */
public interface ItemClickListener<T> {
    void onItemClick(T item, View view, int position);
}
