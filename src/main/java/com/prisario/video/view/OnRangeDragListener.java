package com.prisario.video.view;

/** Told of a drag of a RangeBar2 handle; progress is the dragged handle's value. */
public interface OnRangeDragListener {
    void onRangeDragStart(int progress);

    void onRangeMoving(int progress);

    void onRangeDragEnd(int progress);
}
