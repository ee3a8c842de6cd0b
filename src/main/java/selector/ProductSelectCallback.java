package selector;

import android.view.View;

/** Asked before a view of a ProductGroupManager becomes the selected one. */
public interface ProductSelectCallback {
    /** Returns true to accept position as the new selection. */
    boolean onSelected(View view, int position);
}
