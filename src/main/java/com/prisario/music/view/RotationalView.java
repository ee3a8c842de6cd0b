/*
 * Keeps one angle in degrees that a looping 0–360 animator updates on every frame, and onDraw
 * rotates the canvas by that angle before the image draws. The animator is created lazily by
 * setRotateEnabled, then paused and resumed so the angle survives. stopRotation throws the
 * animator away and resets the angle. Detaching pauses the animator, and only
 * setRotateEnabled(true) resumes it. The disc clip is applied only in effect or shadow mode, so a
 * plain cover draws as its full rectangle.
 */
package com.prisario.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The player's album cover: turns slowly while rotation is on (pausing keeps the angle), drawn as a
 * disc in effect mode (so the visualizer effect can surround it), with an optional soft shadow.
 */
public class RotationalView extends AppCompatImageView implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Length of one full turn, used both as the animator's duration and to turn a stored angle
     * back into a play time.
     */
    private static final long TURN_MS = 25000;

    private final Path clip = new Path();
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Current rotation in degrees; it is kept while paused so a new animator can continue from the
     * same place.
     */
    private float angle;
    private boolean effectMode;
    private boolean showShadow;

    public RotationalView(Context context) {
        this(context, null);
    }

    public RotationalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        shadowPaint.setColor(Color.argb(60, 0, 0, 0));
    }

    public void setImageDrawable(int resId) {
        setImageResource(resId);
    }

    /** Effect mode shows the cover as a disc. */
    public void setEffectMode(boolean effectMode) {
        this.effectMode = effectMode;
        invalidate();
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        invalidate();
    }

    /** Starts or pauses the turning; a paused cover keeps its angle. */
    public void setRotateEnabled(boolean enabled) {
        if (enabled) {
            if (animator == null) {
                animator = ValueAnimator.ofFloat(0f, 360f);
                animator.setDuration(TURN_MS);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.addUpdateListener(this);
                animator.start();
                // Seeks the new animator to the stored angle so turning picks up where it stood,
                // e.g. angle 90 gives 90/360*25000 = 6250 ms; after stopRotation the angle is 0
                // and the turn starts upright.
                animator.setCurrentPlayTime((long) (angle / 360f * TURN_MS));
            } else if (animator.isPaused()) {
                animator.resume();
            }
        } else if (animator != null) {
            // Pausing instead of cancelling keeps the animator and its value, so a later enable
            // resumes it rather than building a new one.
            animator.pause();
        }
    }

    /** Stops turning and puts the cover upright again. */
    public void stopRotation() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field makes the next setRotateEnabled(true) build a fresh animator
            // starting from the reset angle.
            animator = null;
        }
        angle = 0;
        invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        angle = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.pause();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the smaller side, so the disc and its shadow fit inside a non-square view.
        float radius = Math.min(cx, cy);
        if (showShadow) {
            // Drawn before the rotation, so the 3% downward offset always points down whatever the
            // angle.
            canvas.drawCircle(cx, cy + radius * 0.03f, radius, shadowPaint);
        }
        int save = canvas.save();
        canvas.rotate(angle, cx, cy);
        if (effectMode || showShadow) {
            clip.reset();
            // With the shadow the disc shrinks to 97%, e.g. radius 100 leaves a shadow circle of
            // 100 centred 3 lower, showing as a crescent below the cover.
            clip.addCircle(cx, cy, radius * (showShadow ? 0.97f : 1f), Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
        // Undoes both the rotation and the clip so nothing after this is affected.
        canvas.restoreToCount(save);
    }
}
