package com.prisario.video.activity;

import com.prisario.video.view.RangeBar2;

/** CutActivity's range bar moved a handle: the selected length is shown again. */
class CutRangeCallback implements RangeBar2.RangeCallback {
    private final CutActivity activity;

    CutRangeCallback(CutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRangeChanged(int leftProgress, int rightProgress) {
        activity.updateSelectTime();
    }
}
