package recycler;

import android.graphics.Point;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps a list's scroll place across a change of layout manager: x is the first visible adapter
 * position, y the top offset of its view.
 */
public final class ScrollKeeper {

    private ScrollKeeper() {
    }

    /** Null when the list has no layout manager or no rows on screen. */
    public static Point getScrollPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        View first = manager == null ? null : manager.getChildAt(0);
        return first == null ? null : new Point(manager.getPosition(first), first.getTop());
    }

    public static void restoreScrollPosition(RecyclerView recyclerView, Point position) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (position != null && manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position.x, position.y);
        }
    }
}
