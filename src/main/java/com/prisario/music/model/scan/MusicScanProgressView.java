/*
 * Draws a spinner as a custom View: a faint full circle with a quarter arc whose start follows an
 * angle field. startScanAnimation builds one endless linear animator that writes that angle and
 * redraws on each frame. stopScanAnimation cancels the animator, and detaching from the window
 * calls it, so the animator does not outlive the view.
 */
package com.prisario.music.model.scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.graphics.ColorUtils;

/**
 * The ring of a scan page: a faint circle with an arc that turns while the scan runs.
 */
public class MusicScanProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float angle;
    /**
     * Opaque default colour used until setColor is called; the faint circle is the same colour at
     * low alpha.
     */
    private int color = 0xFF3F7CFF;

    public MusicScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void startScanAnimation() {
        // A second start while one animator runs does nothing, so two animators never write the
        // angle at once.
        if (animator != null) {
            return;
        }
        // One full turn every 1200 ms, repeated forever; the linear interpolator keeps the speed
        // even instead of easing at each turn.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopScanAnimation() {
        if (animator != null) {
            animator.cancel();
            // Cleared so a later startScanAnimation can build a fresh animator.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScanAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a 24th of the shorter side, e.g. 240 x 240 px gives 10 px, and the oval is
        // inset by it so the outer half of the stroke stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 24f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(ColorUtils.setAlphaComponent(color, 0x33));
        canvas.drawOval(bounds, paint);
        paint.setColor(color);
        // Canvas angle 0 points to 3 o'clock, so subtracting 90 starts the 90-degree arc at 12
        // o'clock when angle is 0.
        canvas.drawArc(bounds, angle - 90f, 90f, false, paint);
    }
}
