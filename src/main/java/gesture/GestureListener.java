package gesture;

import android.view.View;

/**
 * A click listener that tells a single tap from a double tap: a second tap within
 * DOUBLE_TAP_MS makes a double click; otherwise the single click follows after that time.
 */
public abstract class GestureListener implements View.OnClickListener {
    private static final long DOUBLE_TAP_MS = 300L;
    private Runnable pendingSingle;

    @Override
    public void onClick(final View view) {
        if (pendingSingle != null) {
            view.removeCallbacks(pendingSingle);
            pendingSingle = null;
            onDoubleClick(view);
            return;
        }
        pendingSingle = new Runnable() {
            @Override
            public void run() {
                pendingSingle = null;
                onSingleClick(view);
            }
        };
        view.postDelayed(pendingSingle, DOUBLE_TAP_MS);
    }

    protected abstract void onSingleClick(View view);

    protected abstract void onDoubleClick(View view);
}
