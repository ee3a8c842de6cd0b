/*
 * Holds one view's insets settings and does the work for it. interceptInsets zeroes the sides of
 * an insets rect that the view may not use as padding. drawBars paints the bar colors into the
 * padding that remains, and dispatchInsets stores the display cutout and forwards the insets to
 * listeners. By default only navigation bar padding is allowed and both colors are transparent, so
 * nothing is drawn.
 */
package com.lb.library.translucent;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

import insets.WindowInsetsListener;

import util.DebugConfig;

public class TranslucentBarDelegate {
    final List<WindowInsetsListener> listeners = new ArrayList<>();
    /**
     * Cutout from the latest dispatchInsets; interceptInsets reads only its left and right.
     */
    private final Rect displayCutoutInsets = new Rect();
    boolean allowStatusBarPadding = false;
    boolean allowNavigationBarPadding = true;
    boolean allowNavigationBarPaddingLeft = true;
    boolean allowNavigationBarPaddingRight = true;
    boolean allowNavigationBarPaddingBottom = true;
    boolean allowLandscapeDisplayCutout = false;
    int navigationBarColor = Color.TRANSPARENT;
    int statusBarColor = Color.TRANSPARENT;
    /**
     * Created on the first colored draw and reused; its color is set before every rectangle.
     */
    private Paint paint;

    public void addListener(WindowInsetsListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The navigation bar is painted on one side only, chosen in the order bottom, right, left:
     * with paddingBottom 0 and paddingRight 48 it fills x from width-48 to width over the full
     * height.
     */
    public void drawBars(Canvas canvas, int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        if (navigationBarColor != Color.TRANSPARENT) {
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            paint.setColor(navigationBarColor);
            if (paddingBottom > 0) {
                canvas.drawRect(0, height - paddingBottom, width, height, paint);
            } else if (paddingRight > 0) {
                canvas.drawRect(width - paddingRight, 0, width, height, paint);
            } else if (paddingLeft > 0) {
                canvas.drawRect(0, 0, paddingLeft, height, paint);
            }
        }
        // The status bar always spans the full width across the top padding, and only when that
        // padding is positive.
        if (statusBarColor != Color.TRANSPARENT) {
            if (paddingTop > 0) {
                if (paint == null) {
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                }
                paint.setColor(statusBarColor);
                canvas.drawRect(0, 0, width, paddingTop, paint);
            }
        }
    }

    // Clears the sides of the insets that this view is not allowed to apply as padding.
    void interceptInsets(Rect insets, boolean isLand) {
        if (!allowStatusBarPadding) {
            insets.top = 0;
        }
        // Left and right name portrait sides, so in landscape each flag clears the opposite inset;
        // turning off allowNavigationBarPadding clears left, right and bottom together.
        if (!allowNavigationBarPadding || !allowNavigationBarPaddingLeft) {
            if (isLand)
                insets.right = 0;
            else
                insets.left = 0;
        }
        if (!allowNavigationBarPadding || !allowNavigationBarPaddingRight) {
            if (isLand)
                insets.left = 0;
            else
                insets.right = 0;
        }
        if (!allowNavigationBarPadding || !allowNavigationBarPaddingBottom) {
            insets.bottom = 0;
        }
        // Example: cutout (80,0,0,0) with insets (80,24,0,0) ends with left 0 and top still 24.
        if (!allowLandscapeDisplayCutout) {
            if (DebugConfig.enabled)
                Log.e("WindowInsetsHelper", "interceptInsets mDisplayCutoutInsets:" + displayCutoutInsets + " insets:" + insets);
            // Each of left and right is cleared if it matches the cutout. Before API 30 the cutout
            // rect stays empty, so only a zero inset matches.
            if (displayCutoutInsets.left == insets.left) {
                insets.left = 0;
            }
            if (displayCutoutInsets.right == insets.right) {
                insets.right = 0;
            }
        }
    }

    public void dispatchInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets source = insets.getInsets(WindowInsets.Type.displayCutout());
            displayCutoutInsets.set(source.left, source.top, source.right, source.bottom);
        }
        for (WindowInsetsListener listener : listeners) {
            // Each listener gets its own WindowInsets built from the incoming one.
            listener.onWindowInsets(new WindowInsets(insets));
        }
    }
}
