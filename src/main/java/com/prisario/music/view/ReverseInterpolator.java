package com.prisario.music.view;

import android.view.animation.Interpolator;

/**
 * Plays an animator backwards: 0 maps to 1 and 1 to 0. The circle indicators run their select
 * animator through it to deselect a dot when no separate reverse animator is given.
 */
public class ReverseInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return Math.abs(1.0f - input);
    }
}
