/*
 * Sizes the frame from its Measurer: onMeasure passes on only the offered sizes, not their modes,
 * and FrameLayout then measures its children with the returned specs, so the children sit inside
 * that box.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout sized by a SquareMeasurer.Measurer: a square as wide as offered by default.
 */
public class SquareFrameLayout extends FrameLayout {
    /**
     * Mode 0 with ratio 1 makes a square. An offered 300 by 500 gives an exact 300 by 300.
     */
    private SquareMeasurer.Measurer square = SquareSpec.create(0, 1f);

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(SquareMeasurer.Measurer square) {
        this.square = square;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = square.measureSquare(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(specs[0], specs[1]);
    }
}
