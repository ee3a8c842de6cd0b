package helper;

import android.view.View;
import android.view.WindowInsets;

/**
 * Keeps the video player's bars clear of the status and navigation bars, which the full-screen
 * player lays its content behind: each bar gets the system inset on its side as extra padding.
 */
public class ViewHelper {
    private static final int TOP = 0, LEFT = 1, RIGHT = 2, BOTTOM = 3;

    public static void adjustTop(View view) {
        pad(view, TOP);
    }

    /** left: the bar along the left edge, else the one along the right edge. */
    public static void adjustSide(View view, boolean left) {
        pad(view, left ? LEFT : RIGHT);
    }

    public static void adjustBottom(View view) {
        pad(view, BOTTOM);
    }

    @SuppressWarnings("deprecation")
    private static void pad(View view, final int side) {
        final int left = view.getPaddingLeft(), top = view.getPaddingTop();
        final int right = view.getPaddingRight(), bottom = view.getPaddingBottom();
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                v.setPadding(left + (side == LEFT ? insets.getSystemWindowInsetLeft() : 0),
                        top + (side == TOP ? insets.getSystemWindowInsetTop() : 0),
                        right + (side == RIGHT ? insets.getSystemWindowInsetRight() : 0),
                        bottom + (side == BOTTOM ? insets.getSystemWindowInsetBottom() : 0));
                return insets;
            }
        });
    }
}
