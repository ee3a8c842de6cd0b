package com.prisario.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The four dots above a NumberLockView: one filled per digit typed.
 */
public class NumberPwdView extends View {
    private static final int COUNT = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private NumberLockView lockView;
    private int filled;

    public NumberPwdView(Context context) {
        this(context, null);
    }

    public NumberPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff9e9e9e);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** The pad whose input this view shows; reset clears and enables it. */
    public void setLockView(NumberLockView lockView) {
        this.lockView = lockView;
    }

    public void updateIndicators(int length) {
        filled = length;
        invalidate();
    }

    /** Empties the dots and the pad, and lets the pad take input again. */
    public void reset() {
        if (lockView != null) {
            lockView.clearInput();
            lockView.setCanClick(true);
        }
        updateIndicators(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) COUNT;
        float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < COUNT; i++) {
            paint.setStyle(i < filled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
