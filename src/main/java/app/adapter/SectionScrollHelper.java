/*
 * Maps a RecyclerView's scroll position to a progress between 0 and 1 and back, using a
 * precomputed pixel offset for every item. When attached, and again on each full data change, the
 * adapter builds a grid or linear calculator for the current layout manager, fills its offset
 * table from per-view-type heights reported by the subclass, and hands it to the listener.
 * getProgress and setProgress go through that calculator and do nothing useful while it is null.
 * Any other kind of layout manager leaves the calculator null.
 */
package app.adapter;

import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionScrollHelper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A full data-set change rebuilds the offset table, since item count or view types may differ.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new ChangeNotifyObserver() {
        @Override
        public void onChanged() {
            updateCalculator();
        }
    };
    private OffsetCalculator offsetCalculator;
    private RecyclerView recyclerView;
    private OffsetListener listener;

    protected abstract int getViewTypeHeight(int viewType);

    private void updateCalculator() {
        if (this.offsetCalculator != null) {
            this.offsetCalculator = null;
        }
        if (this.recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            // The grid check must come first because GridLayoutManager is a subclass of
            // LinearLayoutManager.
            if (layoutManager instanceof GridLayoutManager) {
                this.offsetCalculator = new GridOffsetCalculator(this.recyclerView, (GridLayoutManager) layoutManager, this);
            } else if (layoutManager instanceof LinearLayoutManager) {
                this.offsetCalculator = new LinearOffsetCalculator(this.recyclerView, (LinearLayoutManager) layoutManager, this);
            } else {
                // Any other layout manager leaves no calculator and does not notify the listener.
                return;
            }
            this.offsetCalculator.computeOffsets();
            if (this.listener != null) {
                this.listener.onCalculatorChanged(this.offsetCalculator);
            }
        }
    }

    public float getProgress() {
        return this.offsetCalculator == null ? 0.0f : this.offsetCalculator.getProgress();
    }

    public void refresh() {
        // Rebuilds only when a calculator already exists, so it does nothing while detached or
        // with an unsupported layout manager.
        if (this.recyclerView != null && this.offsetCalculator != null) {
            updateCalculator();
        }
    }

    public void setProgress(float progress) {
        if (this.offsetCalculator != null) {
            this.offsetCalculator.scrollToProgress(progress);
        }
    }

    public void setListener(OffsetListener listener) {
        this.listener = listener;
        // A listener set late gets the existing calculator at once instead of waiting for the next
        // rebuild.
        if (listener != null && this.offsetCalculator != null) {
            listener.onCalculatorChanged(this.offsetCalculator);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        // The observer is registered before the first build so later full data changes also
        // rebuild.
        registerAdapterDataObserver(this.dataObserver);
        recyclerView = view;
        updateCalculator();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView view) {
        super.onDetachedFromRecyclerView(view);
        unregisterAdapterDataObserver(this.dataObserver);
        this.recyclerView = null;
    }

    public interface OffsetListener {
        void onCalculatorChanged(OffsetCalculator calculator);
    }

    /**
     * Holds the top pixel offset of each item in adapter order and the total content height.
     */
    public static abstract class OffsetCalculator {
        protected final RecyclerView recyclerView;
        protected final LinearLayoutManager layoutManager;
        protected final SectionScrollHelper adapter;
        protected int[] offsets;
        protected int totalHeight;

        public OffsetCalculator(RecyclerView view, LinearLayoutManager manager, SectionScrollHelper helper) {
            this.recyclerView = view;
            this.layoutManager = manager;
            this.adapter = helper;
        }

        public float getProgress() {
            int position;
            View child;
            if (this.offsets == null) {
                return 0.0f;
            }
            // Sets all RecyclerView padding to 0 on every call.
            recyclerView.setPadding(0, 0, 0, 0);
            int viewHeight = recyclerView.getHeight();
            // Content that fits inside the view, or a view not yet laid out, reports 0.
            if (viewHeight == 0 || this.totalHeight <= viewHeight) {
                return 0.0f;
            }
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            if (firstVisible >= 0 && firstVisible < this.offsets.length) {
                position = this.offsets[firstVisible];
                child = layoutManager.getChildAt(0);
                if (child != null) {
                    // The first child's top is negative when it is partly scrolled off, so
                    // subtracting it adds the hidden part; for offset 500, top -20, total 2000 and
                    // view height 1000, the result is 520 / 1000 = 0.52.
                    position -= child.getTop();
                }
                return (float) position / ((float) (this.totalHeight - viewHeight));
            }
            return 0.0f;
        }

        public int getTotalHeight() {
            return this.totalHeight;
        }

        protected abstract void assignOffset(int index, int viewType, int itemCount, int height);

        /**
         * Must run before any progress call; it resets the table and total and fills them item by
         * item in order.
         */
        final void computeOffsets() {
            int itemCount = adapter.getItemCount();
            offsets = new int[itemCount];
            totalHeight = 0;
            // Heights are looked up once per view type
            SparseIntArray typeHeightCache = new SparseIntArray();
            for (int i = 0; i < itemCount; i++) {
                int viewType = adapter.getItemViewType(i);
                int height;
                int index = typeHeightCache.indexOfKey(viewType);
                if (index >= 0) {
                    height = typeHeightCache.valueAt(index);
                } else {
                    // Each view type's height is asked for once and then read from the cache.
                    height = adapter.getViewTypeHeight(viewType);
                    typeHeightCache.put(viewType, height);
                }
                assignOffset(i, viewType, itemCount, height);
            }
        }

        public void scrollToProgress(float progress) {
            if (this.offsets != null) {
                int viewHeight = recyclerView.getHeight();
                if (viewHeight != 0 && this.totalHeight > viewHeight) {
                    // For total 2000, view height 1000 and progress 0.5, the target is 500; with
                    // 100 px linear rows, item 5 starts at 500 and is scrolled to with offset 0.
                    int targetOffset = (int) (((float) (this.totalHeight - viewHeight)) * progress);
                    int targetIndex = -1;
                    for (int i = 0; i < this.offsets.length; i++) {
                        if (this.offsets[i] >= targetOffset) {
                            targetIndex = i;
                            break;
                        }
                    }
                    // No item starts at or past the target, so the last item is used.
                    if (targetIndex == -1) {
                        targetIndex = this.offsets.length - 1;
                    }
                    layoutManager.scrollToPositionWithOffset(targetIndex, Math.abs(this.offsets[targetIndex] - targetOffset));
                }
            }
        }
    }

    /**
     * Packs items into rows by span size; each item's offset is the total height of the rows above
     * it.
     */
    private static class GridOffsetCalculator extends OffsetCalculator {
        private final int spanCount;
        private final GridLayoutManager.SpanSizeLookup spanSizeLookup;
        /**
         * Columns filled in the current row; every rebuild makes a new calculator, so it starts at
         * 0.
         */
        private int columnUsed;

        public GridOffsetCalculator(RecyclerView view, GridLayoutManager manager, SectionScrollHelper helper) {
            super(view, manager, helper);
            this.spanCount = manager.getSpanCount();
            this.spanSizeLookup = manager.getSpanSizeLookup();
        }

        @Override
        public void assignOffset(int index, int viewType, int itemCount, int height) {
            int spanSize = this.spanSizeLookup == null ? 1 : this.spanSizeLookup.getSpanSize(index);
            // A new row starts when the item no longer fits into the current one
            if (this.columnUsed + spanSize > this.spanCount) {
                // With 2 spans and 300 px cells, items 0 and 1 get offset 0, item 2 opens a new
                // row at 300, and so on.
                this.columnUsed = spanSize;
                this.totalHeight += height;
                this.offsets[index] = this.totalHeight;
            } else {
                this.columnUsed += spanSize;
                this.offsets[index] = this.totalHeight;
            }
            // The last row's height is added only at the end, so 4 items in 2 spans give a total
            // of 600.
            if (index == itemCount - 1 && this.columnUsed > 0) {
                this.totalHeight += height;
            }
        }
    }

    private static class LinearOffsetCalculator extends OffsetCalculator {
        public LinearOffsetCalculator(RecyclerView view, LinearLayoutManager manager, SectionScrollHelper helper) {
            super(view, manager, helper);
        }

        @Override
        protected void assignOffset(int index, int viewType, int itemCount, int height) {
            // Each item starts where the previous ones end; its own height is added after.
            this.offsets[index] = this.totalHeight;
            this.totalHeight += height;
        }
    }
}
