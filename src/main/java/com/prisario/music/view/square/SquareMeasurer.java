package com.prisario.music.view.square;

/**
 * How a square view sizes itself: from the width and height it is offered, a Measurer gives the
 * width and height measure specs to use.
 */
public final class SquareMeasurer {

    public interface Measurer {
        int[] measureSquare(int width, int height);
    }

    private SquareMeasurer() {
    }
}
