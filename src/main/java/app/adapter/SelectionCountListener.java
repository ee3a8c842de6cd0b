/*
 * Callback that receives the number of selected items after each selection-state refresh.
 */
package app.adapter;

public interface SelectionCountListener {
    void onSelectedCountChanged(int selectedCount);
}
