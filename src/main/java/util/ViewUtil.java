/*
 * Null-tolerant helpers for common View changes: visibility, enabled, selected and activated
 * states, backgrounds, padding, width, rounded clipping, and acting once layout is done. Each set
 * method returns without effect on a null view. Most of the other names forward to one of
 * setVisible, setInvisible, setEnabled, setSelected, setBackground or runAfterLayout, so that is
 * where the behaviour lives.
 */
package util;

import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

/**
 * Small view helpers: visibility, enabled/selected states, backgrounds and layout timing.
 */
public class ViewUtil {

    /**
     * VISIBLE when visible, else GONE.
     */
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * GONE when gone, else VISIBLE.
     */
    public static void setGone(View view, boolean gone) {
        setVisible(view, !gone);
    }

    public static void setHidden(View view, boolean hidden) {
        setGone(view, hidden);
    }

    /**
     * INVISIBLE (keeps its space) when invisible, else VISIBLE.
     */
    public static void setInvisible(View view, boolean invisible) {
        if (view != null) {
            view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public static boolean isVisible(View view) {
        // Only VISIBLE counts; a null view, INVISIBLE and GONE all read as not visible, so
        // isHidden is true for each of them.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static boolean isHidden(View view) {
        return !isVisible(view);
    }

    /**
     * Enables or disables the view and, for a group, all its children.
     */
    public static void setEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        // The group itself changes first, then each child in turn, descending through nested
        // groups down to the leaves.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    public static void setEnabledState(View view, boolean enabled) {
        setEnabled(view, enabled);
    }

    public static void setViewEnabled(View view, boolean enabled) {
        setEnabled(view, enabled);
    }

    public static boolean isEnabled(View view) {
        return view != null && view.isEnabled();
    }

    public static void setSelected(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    public static void setSelectedState(View view, boolean selected) {
        setSelected(view, selected);
    }

    public static void setActivated(View view, boolean activated) {
        if (view != null) {
            view.setActivated(activated);
        }
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setBackground(View view, int color) {
        // A colour int becomes a new ColorDrawable on each call.
        setBackground(view, new ColorDrawable(color));
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    /**
     * The same padding on all four sides.
     */
    public static void setPadding(View view, int padding) {
        if (view != null) {
            view.setPadding(padding, padding, padding, padding);
        }
    }

    public static void setViewWidth(View view, int width) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // When the view has no layout params, new plain ones get the given width and a
        // WRAP_CONTENT height.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = width;
        }
        // Setting the params back is what requests a new layout with the new width.
        view.setLayoutParams(params);
    }

    /**
     * Clips the view (and its children) to a rounded rectangle.
     */
    public static void setClipRadius(View view, final float radius) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The outline is read from the view's size at the time it is asked for, so the
                // rounded corners follow later size changes.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without clipping to the outline the provider only shapes the shadow; the contents would
        // still draw square.
        view.setClipToOutline(true);
    }

    public static boolean isLandscape(View view) {
        return view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isEmpty(CharSequence text) {
        // TextUtils.isEmpty is true for null as well as for zero length.
        return TextUtils.isEmpty(text);
    }

    /**
     * Sizes the view to the status bar's height (a spacer under a translucent status bar).
     */
    public static void fitStatusBarHeight(View view) {
        StatusBarUtil.fitStatusBarHeight(view);
    }

    /**
     * Lets the container with the given id fill the rest of the page below its siblings.
     */
    public static void fitContainer(View root, int containerId) {
        // A null root, or an id not found in its tree, ends the call without change.
        View container = root == null ? null : root.findViewById(containerId);
        if (container == null) {
            return;
        }
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // Only the height is changed to MATCH_PARENT; a container without layout params is left as
        // it is.
        if (params != null) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            container.setLayoutParams(params);
        }
    }

    /**
     * Runs the action once the view has been laid out (now, if it already is).
     */
    public static void runAfterLayout(final View view, final Runnable action) {
        if (view == null || action == null) {
            return;
        }
        // When the view is already laid out with no layout pending, the action runs at once, on
        // the calling thread.
        if (view.isLaidOut() && !view.isLayoutRequested()) {
            action.run();
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself before running the action, so the action runs on the
                // first layout change only.
                v.removeOnLayoutChangeListener(this);
                action.run();
            }
        });
    }

    public static void runOnLayout(View view, Runnable action) {
        runAfterLayout(view, action);
    }

    public static void postLayout(View view, Runnable action) {
        runAfterLayout(view, action);
    }
}
