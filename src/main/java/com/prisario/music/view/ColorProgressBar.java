/*
 * Draws a rounded progress bar and an optional thumb, horizontal or vertical, holding a value
 * between 0 and 1. onSizeChanged lays out the track and thumb rectangles from the view size.
 * updateProgress clamps the value, then derives the filled rectangle and moves the thumb, and
 * onDraw paints all three. Touches either jump the value to the tapped point on the track or drag
 * it by the finger's movement when the gesture starts on the thumb. onMeasure fixes the cross-axis
 * size to the thumb's intrinsic size, or to the bar thickness when there is no thumb.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import free.mediaplayer.mp3.audio.music.R;
import util.DensityUtils;

/**
 * Custom progress bar view class.
 */
public class ColorProgressBar extends View {
    /**
     * Only updateProgress and the constructor clamp this to 0..1. Touch handling may briefly push
     * it outside that range before updateProgress clamps it again.
     */
    private float progress; // Value of the progress bar, from 0 to 1.
    private PointF touchPoint; // Position of last touch event
    private boolean pressed; // Set when thumb is pressed
    private boolean vertical; // Is it vertical?
    /**
     * Pixel thickness of the track across its axis; the default of 6 is raw pixels, not dp.
     */
    private int barThickness;

    private Drawable thumbDrawable;
    private int progressColor;
    private int trackColor;

    private float cornerRadius;

    private RectF progressRect;
    private RectF clipRect;
    private RectF trackRect;
    private Rect thumbRect;

    /**
     * State sets given to the thumb drawable so a selector can show disabled, pressed or normal
     * art. A minus sign before the attribute means "not enabled".
     */
    private final int[] stateEnabled = new int[]{android.R.attr.state_enabled};
    private final int[] stateDisabled = new int[]{-android.R.attr.state_enabled};
    private final int[] statePressed = new int[]{android.R.attr.state_pressed};

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        barThickness = 6;
        vertical = false;
        progress = 0f;
        progressColor = 0xff0000ff;
        trackColor = 0xffcccccc;
        pressed = false;

        paint.setStyle(Paint.Style.FILL);

        clipRect = new RectF();
        trackRect = new RectF();
        progressRect = new RectF();
        thumbRect = new Rect();
        touchPoint = new PointF();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorProgressBar);
        // The attribute value is clamped to 0..1, so an XML value of 1.5 starts the bar full.
        float val = typedArray.getFloat(2, progress);
        if (val > 1) {
            val = 1;
        } else if (val < 0) {
            val = 0;
        }
        progress = val;

        barThickness = typedArray.getDimensionPixelOffset(4,
                barThickness);
        thumbDrawable = typedArray.getDrawable(5);
        progressColor = typedArray.getColor(3, progressColor);
        trackColor = typedArray.getColor(0, trackColor);
        vertical = typedArray.getBoolean(1, vertical);
        typedArray.recycle();

        // This is integer division, so a thickness of 7 gives a radius of 3.0, not 3.5.
        cornerRadius = barThickness / 2;
    }

    /**
     * The value is clamped, then the filled rectangle grows from the left, or up from the bottom
     * when vertical. For example, a horizontal track from x=10 that is 200 wide at 0.25 fills to
     * x=60. The thumb is moved to x=50 from the view's left edge. Because the track is inset by
     * half the thumb's width, the thumb's center then sits on the fill's end. The fromUser flag
     * does not change what this method does.
     */
    private void updateProgress(boolean fromUser, float pProgress) {
        if (pProgress > 1) {
            pProgress = 1;
        } else if (pProgress < 0) {
            pProgress = 0;
        }
        progress = pProgress;
        progressRect.set(trackRect.left, vertical ? trackRect.top + (1f - pProgress) * trackRect.height() : trackRect.top,
                vertical ? trackRect.right : trackRect.left + pProgress * trackRect.width(), trackRect.bottom);
        if (vertical) {
            thumbRect.offsetTo(getPaddingLeft(), (int) ((1f - pProgress) * trackRect.height()));
        } else {
            thumbRect.offsetTo((int) (pProgress * trackRect.width()), 0);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        // Disabled bars ignore touches and do not consume them.
        if (!isEnabled()) {
            return false;
        }

        switch (motionevent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = motionevent.getX();
                float y = motionevent.getY();
                // The thumb's hit area is widened by 30 pixels on each side, and an empty thumb
                // rectangle never counts as a hit.
                boolean onThumb = thumbRect.left < thumbRect.right && thumbRect.top < thumbRect.bottom && x >= thumbRect.left - 30 && x < thumbRect.right + 30
                        && y >= thumbRect.top - 30 && y < thumbRect.bottom + 30;
                if (!onThumb) {
                    // Vertical progress is measured up from the bottom. On a track with top 10 and
                    // bottom 210, a tap at y=160 gives (210-160)/200 = 0.25.
                    if (vertical && motionevent.getY() <= trackRect.bottom && motionevent.getY() >= trackRect.top) {
                        progress = (trackRect.bottom - motionevent.getY()) / trackRect.height();

                        updateProgress(true, progress);
                        return true;
                    } else if (!vertical && motionevent.getX() <= trackRect.right && motionevent.getX() >= trackRect.left) {
                        progress = (motionevent.getX() - trackRect.left) / trackRect.width();
                        updateProgress(true, progress);
                        return true;
                    }
                    // Taps beside the track are still consumed but leave pressed false, so the
                    // following MOVE events return false and do not drag.
                    return true;
                }
                pressed = true;
                touchPoint.set(motionevent.getX(), motionevent.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    if (vertical) {
                        // Progress moves by the finger's movement since the last event, divided by
                        // the track length. On a vertical bar the sign is flipped, because screen
                        // y grows downward while progress grows upward.
                        progress -= (motionevent.getY() - touchPoint.y) / trackRect.height();
                    } else {
                        progress += (motionevent.getX() - touchPoint.x) / trackRect.width();
                    }
                    updateProgress(true, progress);
                    // The reference point is reset after every step, so each MOVE adds only its
                    // own increment.
                    touchPoint.set(motionevent.getX(), motionevent.getY());
                    return true;
                }
                return false;

            default:
                // Any other action, such as UP or CANCEL, ends a drag that started on the thumb
                // and triggers a redraw.
                if (pressed) {
                    pressed = false;
                    touchPoint.set(motionevent.getX(), motionevent.getY());
                    break;
                }
                return false;
        }

        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable thumb = this.thumbDrawable;

        // The track is drawn first so the filled part paints over it, using the same corner
        // radius.
        paint.setColor(trackColor);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);

        if (progress > 0) {
            paint.setColor(progressColor);
            canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
        }

        if (thumb != null) {
            // A value of exactly 0 shows the thumb in its disabled state, even while it is being
            // pressed.
            if (progress == 0) {
                thumb.setState(stateDisabled);
            } else if (pressed) {
                thumb.setState(statePressed);
            } else {
                thumb.setState(stateEnabled);
            }
            thumb.setBounds(thumbRect);
            thumb.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On vertical mode, the seekbar's width will be set to intrinsic
        // thumb size.
        // But if the parent view has MeasureSpec.EXACTLY, the width assignment
        // will be ignored.
        if (vertical && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = thumbDrawable != null ? thumbDrawable
                    .getIntrinsicWidth() : barThickness;
            int measureSpec = MeasureSpec.makeMeasureSpec(width,
                    MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, heightMeasureSpec);
            // This is similar about horizontal mode.
        } else if (!vertical
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = thumbDrawable != null ? thumbDrawable
                    .getIntrinsicHeight() : barThickness;
            int measureSpec = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, measureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With a thumb, the vertical thumb is a square whose side is the width inside the
        // paddings. The horizontal thumb takes the full height and keeps the drawable's aspect
        // ratio, so a 40x20 drawable in a 30px-tall view becomes 60 wide. Without a drawable, the
        // thumb rectangle is still a square sized by the cross-axis.
        if (thumbDrawable != null) {
            if (vertical) {
                thumbRect.set(getPaddingLeft(), getPaddingLeft(), w
                        - getPaddingRight(), w - getPaddingRight());
            } else {
                // In horizontal mode, the height of thumb will be
                // fix at view's height.
                int width = (int) (thumbDrawable.getIntrinsicWidth() * h / (float) thumbDrawable
                        .getIntrinsicHeight());
                thumbRect.set(0, 0, width, h);
            }
        } else {
            if (vertical) {
                thumbRect.set(0, 0, w, w);
            } else {
                thumbRect.set(0, 0, h, h);
            }
        }

        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;
        // The track is centered across its axis and inset along it by half the thumb's length at
        // each end. For example, a horizontal 300x30 view with thickness 6 and a 60-wide thumb
        // gives a track from (30,12) to (270,18).
        if (vertical) {
            left = (w - barThickness) / 2.0f;
            if (thumbDrawable == null) {
                top = 0;
            } else {
                top = thumbRect.height() / 2.0f;
            }
        } else {
            if (thumbDrawable == null) {
                left = 0;
            } else {
                left = thumbRect.width() / 2.0f;
            }
            top = (h - barThickness) / 2.0f;
        }

        right = w - left;
        bottom = h - top;
        trackRect.set(left, top, right, bottom);
        if (vertical) {
            // The clip area widens the track by up to 5dp per side, but stays 2 pixels short of
            // the view's edge space on each side.
            float inset = Math.min(DensityUtils.dp2px(getContext(), 5), (w - trackRect.width()) / 2 - 2);
            clipRect.set(left - inset, 0, right + inset, h);
        }
        // The stored value is re-applied so the fill and thumb match the new track geometry.
        updateProgress(false, progress);
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
