package com.prisario.music.view.square;

import android.view.View;

/**
 * Fixed aspect ratios for square views: mode 0 keeps the offered width and makes the height
 * width x ratio; mode 1 keeps the height and makes the width height x ratio.
 */
public final class SquareSpec {

    public static Square create(int mode, float ratio) {
        return new Square(mode, ratio);
    }

    private SquareSpec() {
    }

    public static final class Square implements SquareMeasurer.Measurer {
        private final int mode;
        private final float ratio;

        Square(int mode, float ratio) {
            this.mode = mode;
            this.ratio = ratio;
        }

        @Override
        public int[] measureSquare(int width, int height) {
            if (mode == 1) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width * ratio);
            }
            return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
        }
    }
}
