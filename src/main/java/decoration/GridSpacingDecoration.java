package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Keeps space between the items of a list or grid and around its edges. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int vertical;

    public GridSpacingDecoration(int space) {
        this(space, space);
    }

    /** Different gaps across (space) and down (vertical). */
    public GridSpacingDecoration(int space, int vertical) {
        this.space = space;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, vertical, space, vertical);
    }
}
