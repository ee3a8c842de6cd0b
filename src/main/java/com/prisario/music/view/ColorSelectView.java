/*
 * Custom view that splits its content width into equal cells, one per palette entry, draws a
 * filled dot in each and rings the dot at index selected. setColor maps a colour onto an index and
 * redraws. A tap released over a different cell moves the selection and reports that cell's colour
 * to the listener. Drawing and hit-testing both use cellWidth, so dots and touch targets line up.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour dots to pick from (the lyric colours); the chosen one wears a ring. A colour
 * set from outside that is not one of the dots takes the first dot's place.
 */
public class ColorSelectView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Not static, because setColor may overwrite an entry; each view keeps its own palette.
     */
    private final int[] colors = {0xFFFFFFFF, 0xFFFFDA48, 0xFFFF9800, 0xFFF44336, 0xFFE91E63,
            0xFF9C27B0, 0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected;
    private OnColorChangedListener listener;

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 2dp stroke width only affects the selection ring; the dots are drawn with FILL.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        // Defaults to the first slot. If the colour occurs more than once, the last match wins.
        selected = 0;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                selected = i;
            }
        }
        // When the colour matched, this writes the same value back. Otherwise it replaces dot 0:
        // for example, setColor(0xFF123456) recolours and selects the first dot.
        colors[selected] = color;
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) colors.length;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 36dp plus vertical padding; resolveSize lets an exact or smaller at-most parent
        // spec override this.
        int height = (int) (36 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellWidth();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius is 30% of the smaller of cell width and content height, so the 1.4x ring
        // (42%) still fits inside its cell.
        float radius = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom()) * 0.3f;
        for (int i = 0; i < colors.length; i++) {
            float cx = getPaddingLeft() + cell * (i + 0.5f);
            paint.setColor(colors[i]);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, radius, paint);
            if (i == selected) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, radius * 1.4f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cellWidth() > 0 check avoids dividing by zero before layout gives the view a width.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && cellWidth() > 0) {
            // Truncation picks the cell under the finger. For example, 360px of content gives 40px
            // cells, so x = 95 maps to index 2.
            int index = (int) ((event.getX() - getPaddingLeft()) / cellWidth());
            if (index >= 0 && index < colors.length && index != selected) {
                selected = index;
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(colors[index]);
                }
            }
        }
        // Consumes the gesture only while enabled. If the initial down is not consumed, the
        // selecting ACTION_UP never arrives.
        return isEnabled();
    }
}
