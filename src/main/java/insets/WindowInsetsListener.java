package insets;

import android.view.WindowInsets;

/**
 * Told about the window insets a translucent-bar layout receives, before it applies them.
 */
public interface WindowInsetsListener {
    void onWindowInsets(WindowInsets insets);
}
