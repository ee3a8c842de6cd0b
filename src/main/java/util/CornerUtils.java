package util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds a view's corners by clipping it to a rounded outline.
 */
public class CornerUtils {

    private CornerUtils() {
    }

    /**
     * Clips view (its background and children) to a rectangle with corners of radius pixels. A
     * radius of 0 or less gives square corners again.
     */
    public static void setCornerRadius(View view, float radius) {
        if (view == null) {
            return;
        }
        if (radius <= 0) {
            view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            view.setClipToOutline(false);
            return;
        }
        view.setOutlineProvider(new RoundOutlineProvider(radius));
        view.setClipToOutline(true);
    }

    private static class RoundOutlineProvider extends ViewOutlineProvider {
        private final float radius;

        RoundOutlineProvider(float radius) {
            this.radius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }
    }
}
