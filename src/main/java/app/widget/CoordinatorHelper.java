package app.widget;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Turns the collapsing header of a CoordinatorLayout screen on and off: while scrolling is off
 * (e.g. an empty list) the app bar stays expanded and neither drags nor follows the list.
 */
public final class CoordinatorHelper {

    private CoordinatorHelper() {
    }

    public static void setScrollEnabled(CoordinatorLayout layout, final boolean enabled) {
        if (layout == null) {
            return;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof AppBarLayout) {
                AppBarLayout appBar = (AppBarLayout) child;
                Object behavior = ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
                if (behavior instanceof AppBarLayout.Behavior) {
                    ((AppBarLayout.Behavior) behavior).setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                        @Override
                        public boolean canDrag(AppBarLayout appBarLayout) {
                            return enabled;
                        }
                    });
                }
                if (!enabled) {
                    appBar.setExpanded(true, false);
                }
            } else {
                child.setNestedScrollingEnabled(enabled);
            }
        }
    }
}
