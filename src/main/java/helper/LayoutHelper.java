package helper;

import android.view.View;

import util.StatusBarUtil;

/**
 * The screens draw under a translucent status bar; a screen whose fragments have no status bar
 * spacer of their own moves its fragment container down by the bar's height.
 */
public final class LayoutHelper {

    private LayoutHelper() {
    }

    public static void adjustFragmentContainer(View root, int containerId) {
        View container = root.findViewById(containerId);
        if (container != null) {
            container.setPadding(container.getPaddingLeft(), StatusBarUtil.getStatusBarHeight(root.getContext()),
                    container.getPaddingRight(), container.getPaddingBottom());
        }
    }

    public static void setupContainer(View root, int containerId) {
        adjustFragmentContainer(root, containerId);
    }
}
