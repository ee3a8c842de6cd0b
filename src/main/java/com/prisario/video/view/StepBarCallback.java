package com.prisario.video.view;

/**
 * Told of a RotateStepBar's drags: the start and end of a touch (tracking) and each change of the
 * snapped progress during it.
 */
public interface StepBarCallback {
    void onTrackingTouch(RotateStepBar bar, boolean tracking);

    void onProgressChanged(RotateStepBar bar, int progress);
}
