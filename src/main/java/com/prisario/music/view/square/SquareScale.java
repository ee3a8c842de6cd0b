package com.prisario.music.view.square;

import android.view.View;

/**
 * A square whose side is scale x the offered width (e.g. 0.6 for a smaller square on wide
 * screens).
 */
public class SquareScale implements SquareMeasurer.Measurer {
    private final float scale;

    public SquareScale(float scale) {
        this.scale = scale;
    }

    @Override
    public int[] measureSquare(int width, int height) {
        int spec = View.MeasureSpec.makeMeasureSpec((int) (width * scale), View.MeasureSpec.EXACTLY);
        return new int[]{spec, spec};
    }
}
