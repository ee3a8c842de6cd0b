package selector;

import android.view.View;

/** Draws a view of a ProductGroupManager as selected or not. */
public interface ProductViewCallback {
    void onBindView(View view, boolean select);
}
