package com.prisario.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import callback.NumberLockCallback;

/**
 * A 3x3 pattern lock. The user joins dots with one stroke; when the finger lifts, a pattern of at
 * least four dots is reported as the string of its dot numbers (0-8, row by row), a shorter one as
 * too short. Joined dots and lines are drawn in the selected colours, or in red after showError.
 */
public class PatternLockView extends View {
    private static final int MIN_DOTS = 4;
    private static final int ERROR_COLOR = 0xfff44336;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> pattern = new ArrayList<>();
    private int defaultColor = 0x99ffffff;
    private int selectedDotColor = 0xffffda48;
    private int selectedRingColor = 0xffffda48;
    private int lineColor = 0xffffda48;
    private boolean inputEnabled = true;
    private boolean error;
    private float touchX;
    private float touchY;
    private boolean drawing;
    private NumberLockCallback listener;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(4 * density);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    public void setOnCompleteListener(NumberLockCallback listener) {
        this.listener = listener;
    }

    /**
     * The colour of dots that are not joined.
     */
    public void setDefaultColor(int color) {
        this.defaultColor = color;
        invalidate();
    }

    /**
     * The colours of a joined dot: its centre and the ring around it.
     */
    public void setSelectedColors(int dotColor, int ringColor) {
        this.selectedDotColor = dotColor;
        this.selectedRingColor = ringColor;
        invalidate();
    }

    public void setLineColor(int color) {
        this.lineColor = color;
        invalidate();
    }

    /**
     * While disabled, touches are ignored and the drawn pattern stays.
     */
    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

    /**
     * Draws the current pattern in the error colour until it is cleared.
     */
    public void showError() {
        error = true;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        error = false;
        drawing = false;
        invalidate();
    }

    private float cellSize() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(width, height) / 3f;
    }

    private float centerX(int dot) {
        float cell = cellSize();
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - cell * 3) / 2f;
        return left + cell * (dot % 3) + cell / 2f;
    }

    private float centerY(int dot) {
        float cell = cellSize();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - cell * 3) / 2f;
        return top + cell * (dot / 3) + cell / 2f;
    }

    /**
     * The dot whose touch circle (a third of a cell around its centre) holds the point, or -1.
     */
    private int dotAt(float x, float y) {
        float radius = cellSize() / 3f;
        for (int dot = 0; dot < 9; dot++) {
            float dx = x - centerX(dot);
            float dy = y - centerY(dot);
            if (dx * dx + dy * dy <= radius * radius) {
                return dot;
            }
        }
        return -1;
    }

    private void addDot(int dot) {
        if (dot < 0 || pattern.contains(dot)) {
            return;
        }
        // A dot passed over between the last one and this one (a straight line through the
        // middle of a row, column or diagonal) is joined too.
        if (!pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            if ((last + dot) % 2 == 0 && Math.abs(last % 3 - dot % 3) != 1 && Math.abs(last / 3 - dot / 3) != 1) {
                int middle = (last + dot) / 2;
                if (!pattern.contains(middle)) {
                    pattern.add(middle);
                }
            }
        }
        pattern.add(dot);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                if (listener instanceof NumberLockView.OnInputListener) {
                    ((NumberLockView.OnInputListener) listener).onInputStarted();
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                addDot(dotAt(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                addDot(dotAt(touchX, touchY));
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                finishPattern();
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                return super.onTouchEvent(event);
        }
        invalidate();
        return true;
    }

    private void finishPattern() {
        if (pattern.isEmpty() || listener == null) {
            return;
        }
        if (pattern.size() < MIN_DOTS) {
            listener.onPatternTooShort(pattern.size());
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int dot : pattern) {
            builder.append(dot);
        }
        listener.onComplete(builder.toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        if (cell <= 0) {
            return;
        }
        float dotRadius = cell / 12f;
        float ringRadius = cell / 4f;
        int line = error ? ERROR_COLOR : lineColor;
        linePaint.setColor(line);
        for (int i = 1; i < pattern.size(); i++) {
            int from = pattern.get(i - 1);
            int to = pattern.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
        }
        if (drawing && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        for (int dot = 0; dot < 9; dot++) {
            boolean joined = pattern.contains(dot);
            if (joined) {
                dotPaint.setColor(error ? ERROR_COLOR : selectedRingColor);
                dotPaint.setAlpha(0x33);
                canvas.drawCircle(centerX(dot), centerY(dot), ringRadius, dotPaint);
            }
            dotPaint.setColor(joined ? (error ? ERROR_COLOR : selectedDotColor) : defaultColor);
            canvas.drawCircle(centerX(dot), centerY(dot), dotRadius, dotPaint);
        }
    }
}
