/*
 * After the normal layout, each child's laid-out size is compared with the padded inner area. The
 * smaller of the two ratios, capped at 1, becomes the child's scale, so children that already fit
 * stay unscaled.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that shrinks a child larger than itself (a widget preview) to fit, keeping its
 * shape, around the child's centre.
 */
public class ZoomFrameLayout extends FrameLayout {
    public ZoomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float scale = 1f;
            if (child.getWidth() > 0 && child.getHeight() > 0) {
                // E.g. an inner area of 300x200 and a child of 600x300 gives min(0.5, 0.667) =
                // 0.5; a child with no size yet keeps scale 1.
                scale = Math.min(1f, Math.min(width / (float) child.getWidth(), height / (float) child.getHeight()));
            }
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
