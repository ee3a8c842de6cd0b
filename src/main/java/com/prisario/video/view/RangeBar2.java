/*
 * Keeps three values in 0..max-1, the left handle, the right handle and a play cursor held between
 * them, and maps them to x across the width less a margin of one radius on each side. A touch down
 * picks the nearer handle; moves and the final lift go through moveTo, which clamps against the
 * other handle, pulls the cursor back inside and tells the range callback. The drag listener hears
 * the start, each real move and the end. setMax puts all three values back at the ends.
 */
package com.prisario.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two handles choosing a span of 0..max-1, and a play cursor between them. The
 * handles never cross: the left stays at least one step below the right.
 */
public class RangeBar2 extends View {

    /** Told whenever a handle moves. */
    public interface RangeCallback {
        void onRangeChanged(int leftProgress, int rightProgress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10 dp in pixels, used both as the handle size and as the side margin, so a handle at either
     * end is fully drawn.
     */
    private final float radius;
    private int max = 100;
    private int left;
    /**
     * Matches the default max, giving 99.
     */
    private int right = max - 1;
    private int progress;
    /** 0 none, 1 the left handle, 2 the right handle. */
    private int dragging;
    private OnRangeDragListener dragListener;
    private RangeCallback rangeCallback;

    public RangeBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    /** Also puts the handles at both ends. */
    public void setMax(int max) {
        // For example, max 100 puts the handles at 0 and 99.
        this.max = max;
        left = 0;
        right = max - 1;
        progress = 0;
        invalidate();
    }

    public int getLeftProgress() {
        return left;
    }

    public int getRightProgress() {
        return right;
    }

    /** Moves the play cursor. */
    public void setProgress(int progress) {
        // For example, left 10, right 50 and a request of 70 give 50.
        this.progress = Math.max(left, Math.min(right, progress));
        invalidate();
    }

    /** The play cursor goes back to the left handle. */
    public void resetProgress() {
        setProgress(left);
    }

    public void setOnRangeDragListener(OnRangeDragListener listener) {
        dragListener = listener;
    }

    public void setRangeCallback(RangeCallback callback) {
        rangeCallback = callback;
    }

    private float toX(int value) {
        // Math.max keeps the divisor at least 1. For example, width 220, radius 10, max 101 and
        // value 50 give 10 + 200 * 50 / 100 = 110.
        return radius + (getWidth() - 2 * radius) * value / Math.max(1, max - 1);
    }

    private int toProgress(float x) {
        // The ratio is clamped to 0..1, so touches beyond the ends give 0 or max-1; with the
        // numbers above, x 110 gives 0.5, which rounds to 50.
        float ratio = (x - radius) / Math.max(1, getWidth() - 2 * radius);
        return Math.round(Math.max(0, Math.min(1, ratio)) * (max - 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(isEnabled() ? Color.WHITE : Color.LTGRAY);
        canvas.drawLine(toX(left), y, toX(right), y, paint);
        canvas.drawCircle(toX(left), y, radius, paint);
        canvas.drawCircle(toX(right), y, radius, paint);
        paint.setColor(Color.GREEN);
        canvas.drawLine(toX(progress), 0, toX(progress), getHeight(), paint);
    }

    /** Takes the handle nearer the touch; listeners get the dragged handle's value. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int value = toProgress(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A tie goes to the left handle, for example left 20, right 40 and a touch at 30.
                dragging = Math.abs(value - left) <= Math.abs(value - right) ? 1 : 2;
                if (dragListener != null) {
                    // Reports the handle's current value; the handle does not jump to the touch on
                    // down.
                    dragListener.onRangeDragStart(dragging == 1 ? left : right);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The listener hears a move only when the handle really changed.
                if (dragging != 0 && moveTo(value) && dragListener != null) {
                    dragListener.onRangeMoving(dragging == 1 ? left : right);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    // The lift's own position is applied before the end is reported, so the final
                    // value includes the last touch.
                    moveTo(value);
                    int dragged = dragging == 1 ? left : right;
                    // Cleared so that moves not preceded by a down change nothing.
                    dragging = 0;
                    if (dragListener != null) {
                        dragListener.onRangeDragEnd(dragged);
                    }
                }
                break;
        }
        return true;
    }

    /** Moves the dragged handle; false when it stays where it was. */
    private boolean moveTo(int value) {
        int old = dragging == 1 ? left : right;
        if (dragging == 1) {
            left = Math.min(value, right - 1);
        } else {
            right = Math.max(value, left + 1);
        }
        // A clamped or repeated value leaves the handle in place and counts as no move.
        if (old == (dragging == 1 ? left : right)) {
            return false;
        }
        // Pulls the play cursor back inside the new span.
        progress = Math.max(left, Math.min(right, progress));
        invalidate();
        if (rangeCallback != null) {
            rangeCallback.onRangeChanged(left, right);
        }
        return true;
    }
}
