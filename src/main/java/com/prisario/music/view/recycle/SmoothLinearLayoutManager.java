package com.prisario.music.view.recycle;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that scrolls only when its rows do not all fit in the list, so a short
 * row of equalizer bands stays still while a finger moves on its seek bars.
 */
public class SmoothLinearLayoutManager extends LinearLayoutManager {
    private RecyclerView recyclerView;

    public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    private boolean contentFits() {
        // Not through RecyclerView.computeXScrollRange: that asks canScrollX again.
        return recyclerView != null && getChildCount() > 0 && findFirstCompletelyVisibleItemPosition() == 0
                && findLastCompletelyVisibleItemPosition() == getItemCount() - 1;
    }

    @Override
    public boolean canScrollHorizontally() {
        return super.canScrollHorizontally() && !contentFits();
    }

    @Override
    public boolean canScrollVertically() {
        return super.canScrollVertically() && !contentFits();
    }
}
