package com.prisario.music.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list's spacing: start space before the first and after the last item, space between
 * items. In grid orientation (1) every item gets start on its sides and space above and below.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int start;
    private final int space;
    private int orientation;

    public SpacingDecoration(int start, int space) {
        this.start = start;
        this.space = space;
    }

    /** 0: a horizontal list; 1: a grid. */
    public SpacingDecoration setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 1) {
            outRect.set(start, space, start, space);
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        outRect.left = position == 0 ? start : space / 2;
        outRect.right = position == count - 1 ? start : space / 2;
    }
}
