/*
 * A horizontal range selector: two fractions between 0 and 1 mark a span of an inner selection
 * area. It draws a mask outside the span, a border around it, a drawable handle at each edge and
 * an optional cursor line. onSizeChanged sizes the handle rects from the left handle's aspect
 * ratio and reserves that width on both sides of selectionRect. onDraw derives every position from
 * those rects and the fractions. Until setScrollPaintBitmap is called, touch is consumed without
 * effect and three dots blink in the middle. After that call, touch picks a drag mode and dragTo
 * turns x into a fraction that the setters store, redraw and report to the listener.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

import free.mediaplayer.mp3.audio.music.R;

import res.DialogDrawables;

import util.ColorStateUtil;
import util.ViewUtil;

public class VideoCutRangeView extends View {
    /**
     * Fractions of selectionRect's width; the defaults cover the whole width. The setters store
     * any value as given, and only drags apply the minRange gap.
     */
    private float leftRange = 0f;
    private float rightRange = 1f;
    /**
     * Also a fraction of selectionRect's width. It is drawn only while dragMode is 1.
     */
    private float cursorPosition;

    private Drawable leftHandle;
    private Drawable rightHandle;

    /**
     * These are the defaults used when the constructor gets no attrs or an attribute is absent.
     */
    private int maskColor = 0x4D000000;
    private int borderColor = Color.WHITE;
    private int cursorColor = Color.GREEN;
    private float borderWidth = 2f;
    private float cursorWidth = 2f;

    /**
     * The handle rects are sized in onSizeChanged and moved on every draw by drawHandles. They
     * also serve as the touch hit areas on ACTION_DOWN, so hits follow the last drawn positions.
     */
    private Rect leftHandleRect;
    private Rect rightHandleRect;
    private Rect selectionRect;
    private Paint paint;
    // 0 none, 1 cursor, 2 left handle, 3 right handle
    private int dragMode;

    /**
     * This is the smallest gap kept between left and right during a drag. It stays 0 unless
     * setMinRange is called.
     */
    private float minRange;
    private OnViewRangeChangedListener rangeListener;
    /**
     * It stays true until setScrollPaintBitmap runs. It gates the dot drawing, the blink start on
     * attach, and touch handling (which works only when this is false).
     */
    private boolean animationEnabled = true;
    private int dotSize;
    private int dotSpacing;
    /**
     * Index of the dot (-1, 0 or 1) drawn at full alpha; any other value highlights none.
     */
    private int highlightIndex;
    private Drawable dotDrawable;
    /**
     * Self-reposting loop every 200 ms that advances the highlight and asks for a redraw. It runs
     * from attach until detach removes it; drawDots decides whether anything shows.
     */
    private Runnable blinkTask = new Runnable() {
        @Override
        public void run() {
            highlightIndex++;
            // Wrapping at 2 back to -1 makes the highlight cycle -1, 0, 1 over the three dots.
            if (highlightIndex == 2) {
                highlightIndex = -1;
            }
            postInvalidate();
            postDelayed(this, 200);
        }
    };

    /**
     * With null attrs the handles and the dot drawable stay null, and dotSize and dotSpacing stay
     * 0, so no handles or dots are drawn.
     */
    public VideoCutRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // The numeric indices are positions in the R.styleable.VideoCutRangeView array, not
            // resource ids.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoCutRangeView);
            int resId = a.getResourceId(0, 0);
            if (resId != 0) {
                leftHandle = DialogDrawables.getDrawable(context, resId);
            }
            resId = a.getResourceId(9, 0);
            if (resId != 0) {
                rightHandle = DialogDrawables.getDrawable(context, resId);
            }
            resId = a.getResourceId(1, 0);
            if (resId != 0) {
                dotDrawable = DialogDrawables.getDrawable(context, resId);
            }
            maskColor = a.getColor(4, maskColor);
            borderColor = a.getColor(7, borderColor);
            cursorColor = a.getColor(5, cursorColor);
            borderWidth = a.getDimension(8, borderWidth);
            cursorWidth = a.getDimension(6, cursorWidth);
            // The defaults are 24 px and 12 px when the attributes are missing.
            dotSize = a.getDimensionPixelOffset(2, 24);
            dotSpacing = a.getDimensionPixelOffset(3, 12);
            a.recycle();
        }
        // These Rects stay empty until the first onSizeChanged gives them sizes.
        leftHandleRect = new Rect();
        rightHandleRect = new Rect();
        selectionRect = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order matters: the mask and border come first, then the cursor, with the handles on
        // top of both and the dots last.
        drawSelection(canvas);
        drawCursor(canvas);
        drawHandles(canvas);
        drawDots(canvas);
    }

    private void drawDots(Canvas canvas) {
        if (!animationEnabled || dotDrawable == null) {
            return;
        }
        // Centers the dots vertically. For a selection height of 100 and dotSize 24, top is 38 and
        // bottom is 62.
        int top = selectionRect.top + (selectionRect.height() - dotSize) / 2;
        int bottom = top + dotSize;
        // Non-highlighted dots shrink by 10% of dotSize on each side. With dotSize 24 the inset is
        // 2, so the dot draws 20 px wide.
        int alphaOffset = (int) (dotSize * 0.1F);
        for (int i = -1; i < 2; i++) {
            // Dot centers sit dotSize + dotSpacing apart around the selection's center, which is
            // 36 px with the defaults.
            int centerX = selectionRect.centerX() + i * (dotSize + dotSpacing);
            dotDrawable.setBounds(centerX - (dotSize / 2), top, centerX + (dotSize / 2), bottom);
            if (i == highlightIndex) {
                dotDrawable.setAlpha(0xFF);
            } else {
                // getBounds hands back the drawable's bounds Rect, so insetting it in place
                // shrinks the bounds that were just set.
                dotDrawable.getBounds().inset(alphaOffset, alphaOffset);
                dotDrawable.setAlpha(0x66);
            }
            dotDrawable.draw(canvas);
        }
    }

    private void drawCursor(Canvas canvas) {
        // Mode 1 is set by a touch-down outside both handles or by setCursorPosition, and it
        // survives ACTION_UP.
        if (1 != dragMode) {
            return;
        }
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(cursorWidth);
        paint.setColor(cursorColor);
        // Adding half the stroke width shifts the line right. With left 40, width 200, cursor 0.5
        // and width 2, x is 141.
        float x = selectionRect.left + selectionRect.width() * cursorPosition + cursorWidth / 2;
        canvas.drawLine(x, selectionRect.top, x, selectionRect.bottom, paint);
    }

    private void drawSelection(Canvas canvas) {
        // Converts the fractions to pixels. With left 40, width 200 and leftRange 0.25, left is
        // 90.
        float left = selectionRect.left + selectionRect.width() * leftRange;
        float right = selectionRect.left + selectionRect.width() * rightRange;
        paint.setStyle(Style.FILL);
        paint.setColor(maskColor);
        // The mask runs from the view's own edges (0 and getWidth()), so it also darkens the
        // handle areas outside the span.
        canvas.drawRect(0, selectionRect.top, left, selectionRect.bottom, paint);
        canvas.drawRect(right, selectionRect.top, getWidth(), selectionRect.bottom, paint);

        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        // A stroke is centered on its path. Insetting top and bottom by half keeps the border
        // within the view's height, and widening left and right by half puts it just outside the
        // span.
        float halfBorderWidth = borderWidth / 2;
        canvas.drawRect(left - halfBorderWidth, selectionRect.top + halfBorderWidth, right + halfBorderWidth,
                selectionRect.bottom - halfBorderWidth, paint);

    }

    private void drawHandles(Canvas canvas) {
        // The left handle ends exactly at the span's left edge and the right handle starts at its
        // right edge. With left 40, handle width 40 and leftRange 0, l is 0.
        int l = (int) (selectionRect.left + selectionRect.width() * leftRange - leftHandleRect.width());
        int r = (int) (selectionRect.left + selectionRect.width() * rightRange);
        leftHandleRect.offsetTo(l, selectionRect.top);
        rightHandleRect.offsetTo(r, selectionRect.top);
        if (leftHandle != null) {
            leftHandle.setBounds(leftHandleRect);
            // The pressed state while this handle is dragged lets a state-list tint from
            // setTintColor change its look.
            leftHandle.setState(dragMode == 2 ? ColorStateUtil.STATE_PRESSED : ColorStateUtil.STATE_NORMAL);
            leftHandle.draw(canvas);
        }

        if (rightHandle != null) {
            rightHandle.setBounds(rightHandleRect);
            rightHandle.setState(dragMode == 3 ? ColorStateUtil.STATE_PRESSED : ColorStateUtil.STATE_NORMAL);
            rightHandle.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The blink starts only if animation is still on when the view is attached.
        if (animationEnabled) {
            post(blinkTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the task ends its self-reposting loop, so it doesn't run after detach.
        removeCallbacks(blinkTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a left handle, the handles and side margins fall back to 2 px.
        int width = 2;
        if (leftHandle != null) {
            // Keeps the left handle's aspect ratio at full view height; intrinsic 20x60 at h 120
            // gives 40. The right handle and both margins reuse this width.
            width = (int) ((float) (leftHandle.getIntrinsicWidth() * h) / leftHandle.getIntrinsicHeight());
        }
        leftHandleRect.set(0, 0, width, h);
        rightHandleRect.set(0, 0, width, h);
        selectionRect.set(width, 0, w - width, h);
    }

    public float getLeftRange() {
        return leftRange;
    }

    public float getRightRange() {
        return rightRange;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch only works once animation is off and the view is enabled. It always returns true,
        // so the gesture is consumed either way.
        if (!animationEnabled && isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (leftHandleRect.contains(x, y)) {
                        dragMode = 2;
                    } else if (rightHandleRect.contains(x, y)) {
                        dragMode = 3;
                    } else {
                        dragMode = 1;
                    }
                    postInvalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragTo(event.getX());
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Ending a gesture clears handle drags but leaves cursor mode 1, so the cursor
                    // stays drawn.
                    if (dragMode == 2 || dragMode == 3) {
                        dragMode = 0;
                    }
                    postInvalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // The final position is applied before the mode is cleared, so the release
                    // point counts.
                    dragTo(event.getX());
                    if (dragMode == 2 || dragMode == 3) {
                        dragMode = 0;
                    }
                    postInvalidate();
                    break;
            }
        }
        return true;
    }

    private void dragTo(float pos) {
        // 拖拽范围
        if (pos < selectionRect.left || pos > selectionRect.right) {
            return;
        }
        if (dragMode == 2) { // 拖左边
            // With pos 140, left 40 and width 200, this gives 0.5. It is then capped at rightRange
            // - minRange.
            float left = (pos - selectionRect.left) / (float) selectionRect.width();
            left = Math.min(left, rightRange - minRange);
            setLeftRange(left, true);
        } else if (dragMode == 3) { // 拖右边
            float right = (pos - selectionRect.left) / (float) selectionRect.width();
            // Kept at least minRange above leftRange.
            right = Math.max(right, leftRange + minRange);
            setRightRange(right, true);
        } else { // 拖动游标
            float cursorPos = (pos - selectionRect.left) / (float) selectionRect.width();
            setCursorPosition(cursorPos, true);
        }
    }

    /**
     * Each setter reports both current ends. The user flag tells drags (true) apart from calls by
     * code.
     */
    public void setLeftRange(float leftRange, boolean user) {
        this.leftRange = leftRange;
        postInvalidate();
        if (rangeListener != null) {
            rangeListener.onRangeChanged(this, user, leftRange, rightRange);
        }
    }

    public void setRightRange(float rightRange, boolean user) {
        this.rightRange = rightRange;
        postInvalidate();
        if (rangeListener != null) {
            rangeListener.onRangeChanged(this, user, leftRange, rightRange);
        }
    }

    public void setCursorPosition(float curPos, boolean user) {
        this.cursorPosition = curPos;
        // Switches the cursor on when idle, but doesn't override an active handle drag.
        if (dragMode == 0) {
            dragMode = 1;
        }
        postInvalidate();
        if (rangeListener != null) {
            rangeListener.onCursorChanged(this, user, curPos);
        }
    }

    public void setMinRange(float minRange) {
        this.minRange = minRange;
    }

    public void setOnViewRangeChangedListener(OnViewRangeChangedListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    /**
     * Shows the bitmap as the background and switches to interactive mode: the dots stop drawing
     * and touch takes effect.
     */
    public void setScrollPaintBitmap(Bitmap bitmap) {
        animationEnabled = false;
        ViewUtil.setBackground(this, new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * Recolors the cursor, the dots and both handles. wrap().mutate() gives each a separate state
     * so the tint stays off other users of the same drawable.
     */
    public void setTintColor(int color) {
        cursorColor = color;
        if (dotDrawable != null) {
            dotDrawable = DrawableCompat.wrap(dotDrawable).mutate();
            DrawableCompat.setTint(dotDrawable, color);
        }
        if (leftHandle != null) {
            leftHandle = DrawableCompat.wrap(leftHandle).mutate();
            DrawableCompat.setTintList(leftHandle, ColorStateUtil.createColorStateList(Color.WHITE, color));
        }
        if (rightHandle != null) {
            rightHandle = DrawableCompat.wrap(rightHandle).mutate();
            DrawableCompat.setTintList(rightHandle, ColorStateUtil.createColorStateList(Color.WHITE, color));
        }
        postInvalidate();

    }

    /**
     * Both callbacks give positions as fractions of the selection width, plus whether a touch drag
     * caused the change.
     */
    public interface OnViewRangeChangedListener {

        void onRangeChanged(VideoCutRangeView view, boolean user, float leftRange, float rightRange);

        void onCursorChanged(VideoCutRangeView view, boolean user, float cursor);

    }
}
