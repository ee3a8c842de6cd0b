/*
 * Knob view whose drawing and touch handling share one mapping: progress/max placed on an arc that
 * starts at START and sweeps 270 degrees clockwise. With the y axis pointing down, the arc runs
 * from 135° at the lower left to 45° at the lower right. onDraw paints MARKS + 1 ticks, an inner
 * circle and a dot at the progress angle. onTouchEvent turns finger rotation around the centre
 * into whole progress steps, clamping through setProgress and notifying only on real change.
 * Colours come from ColorStateLists resolved against the drawable state, which
 * drawableStateChanged keeps current by redrawing.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The equalizer's rotary knob (bass, virtualizer, balance): graduation marks round a 270 degree
 * arc, the part up to the progress drawn in the progress colour, and an indicator dot on the
 * knob. Turning it with a finger around its centre changes the progress (0..android:max).
 */
public class CustomRotateStepBar extends View {
    private static final float START = 135f;
    private static final float SWEEP = 270f;
    /**
     * 28 intervals give 29 ticks, one every 270/28, about 9.64 degrees.
     */
    private static final int MARKS = 28;

    public interface OnRotateChangedListener {
        void onRotateChanged(CustomRotateStepBar bar, int progress);

        void onTouchStateChanged(CustomRotateStepBar bar, boolean touching);
    }

    /** The video equalizer's name for the same listener. */
    public interface Listener extends OnRotateChangedListener {
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ColorStateList graduationColor = ColorStateList.valueOf(0x61686868);
    private ColorStateList indicatorColor = ColorStateList.valueOf(Color.WHITE);
    private int progressColor = Color.WHITE;
    private int max;
    private int progress;
    /**
     * In degrees from atan2, range -180..180. It only advances when a step is applied, so small
     * finger moves add up until they make a step.
     */
    private float lastAngle;
    private OnRotateChangedListener listener;

    public CustomRotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        // Forced to at least 1 so progress/max and the step scaling never divide by zero; defaults
        // to 100.
        max = Math.max(1, a.getInt(0, 100));
        a.recycle();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps into 0..max; for example, with max 100, setProgress(130) stores 100.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setMainGraduationTintList(ColorStateList color) {
        graduationColor = color;
        invalidate();
    }

    public void setIndicatorOverlayTintList(ColorStateList color) {
        indicatorColor = color;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Ticks run from 85% to 100% of this radius, the inner circle sits at 70%, and the dot
        // sits at 50% with an 8% radius.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int[] state = getDrawableState();
        float reached = progress / (float) max;
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i <= MARKS; i++) {
            double angle = Math.toRadians(START + SWEEP * i / MARKS);
            // Tick i is lit when i <= reached * MARKS. For example, 50 of 100 lights ticks 0..14,
            // and tick 0 is lit even at progress 0. A disabled knob shows every tick in the
            // graduation colour.
            paint.setColor(i <= reached * MARKS && isEnabled() ? progressColor : graduationColor.getColorForState(state, graduationColor.getDefaultColor()));
            canvas.drawLine(cx + (float) Math.cos(angle) * radius * 0.85f, cy + (float) Math.sin(angle) * radius * 0.85f,
                    cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius, paint);
        }
        oval.set(cx - radius * 0.7f, cy - radius * 0.7f, cx + radius * 0.7f, cy + radius * 0.7f);
        paint.setColor(graduationColor.getColorForState(state, graduationColor.getDefaultColor()));
        canvas.drawOval(oval, paint);
        // For example, 50/100 gives 135 + 135 = 270 degrees, which is top centre.
        double angle = Math.toRadians(START + SWEEP * reached);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(indicatorColor.getColorForState(state, indicatorColor.getDefaultColor()));
        canvas.drawCircle(cx + (float) Math.cos(angle) * radius * 0.5f, cy + (float) Math.sin(angle) * radius * 0.5f, radius * 0.08f, paint);
    }

    private float angleOf(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the gesture unconsumed, and no touch state is reported.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastAngle = angleOf(event);
                // Stops scrolling parents from taking over the rotation drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onTouchStateChanged(this, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float angle = angleOf(event);
                float delta = angle - lastAngle;
                // Unwraps the jump at atan2's ±180 seam on the knob's left side. For example,
                // moving from 170 to -170 gives a raw -340, which becomes +20.
                delta = delta > 180 ? delta - 360 : delta < -180 ? delta + 360 : delta;
                // A full 270-degree sweep equals max. With max 100, a 2-degree move rounds to 1
                // step, while a 1-degree move rounds to 0 and keeps accumulating.
                int step = Math.round(delta / SWEEP * max);
                if (step != 0) {
                    lastAngle = angle;
                    int old = progress;
                    setProgress(progress + step);
                    // The listener hears only real changes, not steps absorbed by the clamp at 0
                    // or max.
                    if (progress != old && listener != null) {
                        listener.onRotateChanged(this, progress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onTouchStateChanged(this, false);
                }
                return true;
            default:
                return true;
        }
    }
}
