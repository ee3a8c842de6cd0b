package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The lists' RecyclerView. Like ListView it can have an empty view: while the adapter holds no
 * items the empty view shows and the list hides, and the other way round.
 */
public class MusicRecyclerView extends RecyclerView {
    private View emptyView;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkEmpty();
        }
    };

    public MusicRecyclerView(Context context) {
        this(context, null);
    }

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkEmpty();
    }

    /**
     * The view shown instead of the list while it is empty; null shows the list always.
     */
    public void setEmptyView(View emptyView) {
        if (this.emptyView != null && this.emptyView != emptyView) {
            this.emptyView.setVisibility(GONE);
            setVisibility(VISIBLE);
        }
        this.emptyView = emptyView;
        checkEmpty();
    }

    private void checkEmpty() {
        if (emptyView != null) {
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
