package viewsize;

import android.view.View;

/**
 * Told when a view gets a new size after layout.
 */
public interface OnViewSizeChangeListener {
    void onViewSizeChanged(View view, int width, int height);
}
