package com.prisario.music.view.recycle;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.drag.DragAdapter;
import app.drag.DragHolder;

/**
 * Drag-to-sort for a list (no swiping): rows move up and down, each step is passed to the
 * adapter (a DragAdapter) and shown as a move, and DragHolder rows hear the start and end of the
 * drag. An optional DragPermission says which positions may be dragged or dropped on.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public interface DragPermission {
        boolean canDrag(int position);
    }

    private final DragPermission permission;
    private boolean longPressDragEnabled = true;

    public ItemTouchCallback(DragPermission permission) {
        this.permission = permission;
    }

    /** Whether a long press starts a drag; else only ItemTouchHelper.startDrag does. */
    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    private boolean canDrag(int position) {
        return position != RecyclerView.NO_POSITION && (permission == null || permission.canDrag(position));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return canDrag(viewHolder.getAdapterPosition()) ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) : 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!canDrag(to) || !(adapter instanceof DragAdapter)) {
            return false;
        }
        ((DragAdapter) adapter).onItemMove(from, to);
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragHolder) {
            ((DragHolder) viewHolder).onDragStart();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragHolder) {
            ((DragHolder) viewHolder).onDragEnd();
        }
    }
}
