/*
 * Draws a line of height pixels below each row of a vertical RecyclerView and reserves that height
 * as the row's bottom offset, so the line sits in the gap and never over the next row.
 * getItemOffsets and onDraw both ask isLast, so the gap and the line skip the same rows. The
 * setters for colour, insets and showLastDivider take effect at the next layout or draw.
 */
package decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin line under each row of a vertical list but the last, inset from the start and the end.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;
    private int startOffset;
    private int endOffset;
    private boolean showLastDivider;

    /** A 1px line in a faint grey. */
    public ListDividerDecoration() {
        this(1, 0x1A808080);
    }

    public ListDividerDecoration(int height, int color) {
        // A height of 0 or below becomes 1, so a divider is never thinner than one pixel.
        this.height = Math.max(1, height);
        paint.setColor(color);
    }

    public void setDividerColor(int color) {
        paint.setColor(color);
    }

    /** Whether the last row gets a divider too (off by default). */
    public void setShowLastDivider(boolean showLastDivider) {
        this.showLastDivider = showLastDivider;
    }

    public ListDividerDecoration setStartOffset(int startOffset) {
        this.startOffset = startOffset;
        return this;
    }

    public ListDividerDecoration setEndOffset(int endOffset) {
        this.endOffset = endOffset;
        return this;
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With showLastDivider on, no row counts as last. With no adapter, every row counts as
        // last, so nothing is drawn or spaced.
        return !showLastDivider && (adapter == null || parent.getChildAdapterPosition(view) >= adapter.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // In right-to-left layout the start edge is on the right, so the insets swap sides:
        // startOffset 16 and endOffset 0 in RTL give left = paddingLeft and right = width -
        // paddingRight - 16.
        int left = parent.getPaddingLeft() + (rtl ? endOffset : startOffset);
        int right = parent.getWidth() - parent.getPaddingRight() - (rtl ? startOffset : endOffset);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isLast(child, parent)) {
                // Adding translationY keeps the line attached to its row while the row animates.
                float top = child.getBottom() + child.getTranslationY();
                canvas.drawRect(left, top, right, top + height, paint);
            }
        }
    }
}
