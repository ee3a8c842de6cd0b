/*
 * Keeps the scroll as one float, offset, in pixels; item i sits on the centre line when offset
 * equals i times the item height. Drags change offset directly. On release a Scroller heads for
 * the nearest item, and computeScroll copies its position back into offset each frame. onDraw and
 * getCurrentPosition both derive rows from offset.
 */
package com.prisario.music.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: a column of items, the middle one selected between two indicator lines. Drag or
 * fling it; it always comes to rest on an item. A cyclic wheel goes round past the last item.
 */
public class WheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private List<?> data = new ArrayList<>();
    private boolean cyclic;
    private int visibleItemCount = 5;
    private int textColor = Color.GRAY;
    private int selectedTextColor = Color.BLACK;
    private int indicatorColor = Color.LTGRAY;
    private float offset;
    private float lastY;
    private VelocityTracker velocityTracker;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is 20 scaled pixels. The one-density-pixel stroke is what draws the indicator
        // lines.
        paint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        setDefaultPosition(0);
    }

    public void setCyclicEnabled(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Shows item position as selected, without scrolling. */
    public void setDefaultPosition(int position) {
        // Stops a running settle so that computeScroll does not overwrite the new offset.
        scroller.forceFinished(true);
        // Clamped to the data: position 7 of 5 items selects item 4, and with no data the result
        // is 0.
        offset = Math.max(0, Math.min(data.size() - 1, position)) * itemHeight();
        invalidate();
    }

    private int getCurrentPosition() {
        int size = data.size();
        int index = Math.round(offset / itemHeight());
        // Rounds to the item nearest the centre. A cyclic wheel wraps, so index -1 of 5 items is
        // 4; otherwise the index is held to 0..size-1. It returns -1 when there is no data.
        return size == 0 ? -1 : cyclic ? ((index % size) + size) % size : Math.max(0, Math.min(size - 1, index));
    }

    /** The selected item; null while there are none. */
    public Object getCurrentItem() {
        int position = getCurrentPosition();
        return position < 0 ? null : data.get(position);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        // Forced odd so a middle row exists: 4 becomes 5, and 0 becomes 1.
        visibleItemCount = Math.max(1, count | 1);
        requestLayout();
    }

    private float itemHeight() {
        // Each row is twice the text size, e.g. 120 px for 60 px text.
        return paint.getTextSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the visible rows, e.g. 5 rows of 120 px plus padding.
        int height = (int) (itemHeight() * visibleItemCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        paint.setColor(indicatorColor);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        int size = data.size();
        if (size == 0) {
            return;
        }
        int first = (int) Math.floor(offset / itemHeight);
        // first is the item at or above the centre. The one extra row on each side covers rows
        // that are partly in view mid-scroll.
        int half = visibleItemCount / 2 + 1;
        float textOffset = -(paint.ascent() + paint.descent()) / 2;
        for (int i = first - half; i <= first + half; i++) {
            if (!cyclic && (i < 0 || i >= size)) {
                continue;
            }
            // Row i lands on the centre line when offset equals i times itemHeight.
            float y = centerY + i * itemHeight - offset;
            float distance = Math.abs(y - centerY) / itemHeight;
            paint.setColor(distance < 0.5f ? selectedTextColor : textColor);
            // setColor has just reset the alpha, so the fade is applied again: one row away draws
            // at 165, two rows at 76, and from about 2.3 rows on it stays at the floor of 51.
            paint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance * 0.35f)));
            // The double modulo maps the negative rows of a cyclic wheel onto the data, with -1
            // becoming the last item.
            canvas.drawText(String.valueOf(data.get(((i % size) + size) % size)), x, y + textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps a scrolling parent from taking the drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises offset, which brings later items to the centre.
                offset = clamp(offset + lastY - event.getY());
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Projects a quarter second of fling, then rounds to an item. With itemHeight 120,
                // offset 300 and an upward velocity of -800 px/s, the target is 500, which rounds
                // to 480, item 4.
                float target = clamp(offset - velocityTracker.getYVelocity() * 0.25f);
                target = Math.round(target / itemHeight()) * itemHeight();
                scroller.startScroll(0, (int) offset, 0, (int) (target - offset), 400);
                velocityTracker.recycle();
                velocityTracker = null;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    private float clamp(float value) {
        // Non-cyclic offsets stay between the first and last item; with no data this gives 0.
        return cyclic ? value : Math.max(0, Math.min((data.size() - 1) * itemHeight(), value));
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            invalidate();
        }
    }
}
