package com.prisario.video.view;

/** The listener a RotateStepBar keeps (setListener); it is told through StepBarCallback. */
public interface RotateStepListener extends StepBarCallback {
}
