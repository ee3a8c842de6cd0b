package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The "locate" button over a list: while the list scrolls it appears (if allowed and a position to
 * locate is set), and it hides again after a short pause; a tap scrolls the list to that position
 * (the playing song) and hides it.
 */
public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {
    private static final long HIDE_DELAY = 2500;

    private RecyclerView recyclerView;
    private boolean allowShown = true;
    private int position = -1;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            if (dy != 0 && allowShown && position >= 0) {
                setVisibility(VISIBLE);
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, HIDE_DELAY);
            }
        }
    };

    public RecyclerLocationView(Context context) {
        this(context, null);
    }

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        setOnClickListener(this);
    }

    /** Follows recyclerView's scrolling (a previous list is let go). */
    public void attachRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /** Lets go of recyclerView if it is the one followed. */
    public void detachRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null && this.recyclerView == recyclerView) {
            recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView = null;
            hide();
        }
    }

    /** Whether the button may appear at all; false hides it now. */
    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        if (!allowShown) {
            hide();
        }
    }

    /** The adapter position a tap goes to; -1 for none (the button then stays hidden). */
    public void setPosition(int position) {
        this.position = position;
        if (position < 0) {
            hide();
        }
    }

    private void hide() {
        removeCallbacks(hideRunnable);
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (recyclerView != null && position >= 0) {
            locatePosition(recyclerView, position, false);
        }
        hide();
    }

    /** Brings position to the middle of the list. */
    public static void locatePosition(RecyclerView recyclerView, int position, boolean smooth) {
        scrollToPosition(recyclerView, position, smooth, true);
    }

    /**
     * Scrolls so position shows: in the middle of the list when center is set, else at its top.
     * A smooth scroll only brings the row into view.
     */
    public static void scrollToPosition(RecyclerView recyclerView, int position, boolean smooth, boolean center) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (position < 0 || adapter == null || position >= adapter.getItemCount()) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (smooth) {
            recyclerView.smoothScrollToPosition(position);
        } else if (manager instanceof LinearLayoutManager) {
            View child = recyclerView.getChildCount() > 0 ? recyclerView.getChildAt(0) : null;
            int offset = center && child != null ? (recyclerView.getHeight() - child.getHeight()) / 2 : 0;
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, offset);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }
}
