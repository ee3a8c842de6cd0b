/*
 * Base RecyclerView adapter over a plain item list that splits binding into a full bind and a
 * light "state" refresh. A normal bind goes through bindItem to ItemHolder.bind, which stores the
 * item, calls bindData and then refreshView. A bind that carries the "state" payload calls only
 * refreshView, so selection-like state can be redrawn without touching item data. Holder clicks
 * are sent back through the adapter's onItemClick, which subclasses can override before the
 * external listener is called.
 */
package app.adapter;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ListUtil;

import listener.ItemClickListener;

import java.util.List;

public abstract class ItemListAdapter extends SectionScrollHelper {
    protected final LayoutInflater inflater;
    private final Point itemSize;
    protected ItemClickListener itemClickListener;
    protected List items;
    /**
     * Free extra value for subclasses; setting it triggers a state refresh of every row.
     */
    protected Object extra;

    public ItemListAdapter(LayoutInflater layoutInflater) {
        this.inflater = layoutInflater;
        this.itemSize = new Point(-1, -1);
    }

    @Override
    protected int getViewTypeHeight(int viewType) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return ListUtil.getSize(this.items);
    }

    public Object getExtra() {
        return this.extra;
    }

    public Object getItem(int position) {
        // Returns null rather than throwing for an index outside the list.
        if (ListUtil.isOutOfRange(this.items, position)) {
            return null;
        }
        return this.items.get(position);
    }

    public List getItems() {
        return this.items;
    }

    public List getDataList() {
        return this.items;
    }

    public void refreshItems(Object payload) {
        // With no items nothing is notified; otherwise every row from 0 to count-1 is marked
        // changed, with or without the payload.
        int itemCount = getItemCount();
        if (itemCount > 0) {
            if (payload == null) {
                notifyItemRangeChanged(0, itemCount);
            } else {
                notifyItemRangeChanged(0, itemCount, payload);
            }
        }
    }

    public void refreshState() {
        // Sends the "state" payload, so holders only run refreshView.
        refreshItems("state");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder, position);
    }

    public void refreshItem(int position) {
        // Marks one row with the "state" payload, which leads to refreshView only.
        notifyItemChanged(position, "state");
    }

    public void bindItem(ItemHolder holder, int position) {
        holder.bind(this.items.get(position));
    }

    public void bindItemWithPayloads(ItemHolder holder, int position, List payloads) {
        // A "state" payload only refreshes the holder's state, not its data
        if (payloads.contains("state")) {
            holder.refreshView();
        } else {
            // Without "state" the base adapter calls the two-argument onBindViewHolder, which
            // leads to a full bindItem.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    protected void onItemClick(Object item, View view, int position) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(item, view, position);
        }
    }

    /**
     * Hook run after the list is replaced or rebuilt; empty here.
     */
    protected void onDataChanged() {
    }

    public void setExtra(Object extra) {
        this.extra = extra;
        refreshState();
    }

    public void setItems(List items) {
        // The list is stored as given and not copied, so later changes to it show up in the
        // adapter.
        this.items = items;
        notifyDataSetChanged();
        onDataChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItemWithPayloads((ItemHolder) holder, position, payloads);
    }

    /**
     * The row view listens for its own clicks and forwards the bound item and its current position
     * to the adapter.
     */
    public static abstract class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Object boundData;
        private final ItemListAdapter adapter;

        public ItemHolder(ItemListAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
        }

        /**
         * Final so that data binding and the following state refresh always run together and in
         * this order.
         */
        public final void bind(Object data) {
            this.boundData = data;
            bindData(data);
            refreshView();
        }

        public abstract void bindData(Object data);

        public ItemListAdapter getAdapter() {
            return this.adapter;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while the row is being removed or laid
            // out again.
            this.adapter.onItemClick(this.boundData, view, getAdapterPosition());
        }

        public abstract void refreshView();
    }
}
