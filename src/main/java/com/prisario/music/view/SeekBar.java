/*
 * Keeps progress in 0..max, and every change goes through update, which clamps it, drops repeats,
 * redraws and tells the listener when asked. setProgress, setProgressInner, the glide animator,
 * touches and setMax all reach progress this way. The track rectangle is recomputed from the view
 * size and padding before each draw and each touch, and orientation is decided by the current
 * size. A touch maps its position along the track to a fraction of max, and onDraw maps progress
 * back to a point on the track for the fill end and the thumb.
 */
package com.prisario.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DrawableUtils;

/**
 * The app's seek bar: a progress drawable (layers with ids background and progress) and a thumb.
 * It is horizontal, or vertical and filling from the bottom when laid out taller than wide. Tap
 * or drag to seek while enabled. android:max and android:progress are read from the layout.
 */
public class SeekBar extends View {

    /**
     * Told of each progress change (fromUser for touches) and of the start and end of a drag.
     */
    public interface OnSeekBarChangeListener {
        /**
         * fromUser is true only for changes made by touch; setters and the glide report false.
         */
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        /**
         * Called on the first touch down.
         */
        void onStartTrackingTouch(SeekBar seekBar);

        /**
         * Called on touch up or cancel, after the final position is applied.
         */
        void onStopTrackingTouch(SeekBar seekBar);
    }

    /** Other names the screens use for the same listener. */
    public interface OnSeekListener extends OnSeekBarChangeListener {
    }

    public interface OnSeekChangeListener extends OnSeekBarChangeListener {
    }

    public interface Listener extends OnSeekBarChangeListener {
    }

    /**
     * Shared by the round thumb and the overlay text; onDraw sets its colour before each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Refilled by layoutTrack before every draw and touch, so it is never stale.
     */
    private final Rect track = new Rect();
    private final int thumbRadius;
    private final int trackSize;
    private Drawable progressDrawable;
    private Drawable thumb;
    private ColorStateList thumbColor;
    private int overlayTextColor = Color.WHITE;
    /**
     * When rangeMin equals rangeMax, as by default, no value text is drawn.
     */
    private int rangeMin;
    private int rangeMax;
    private int max = 100;
    private int progress;
    private OnSeekBarChangeListener listener;
    /**
     * The running glide, if any; a new setProgress or a touch cancels it first.
     */
    private ValueAnimator animator;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are converted from dp to pixels, e.g. at density 2 the thumb radius is 14 px and
        // the track 6 px.
        thumbRadius = (int) (7 * density);
        trackSize = (int) (3 * density);
        // Default track, kept until setProgressDrawable replaces it.
        progressDrawable = DrawableUtils.createProgressDrawable(0x33000000, Color.WHITE, trackSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(9 * getResources().getDisplayMetrics().scaledDensity);
        // Index 0 and 1 below follow the order of this attribute array.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max, android.R.attr.progress});
        max = a.getInt(0, max);
        // The layout's progress is clamped to the max just read.
        progress = Math.max(0, Math.min(max, a.getInt(1, 0)));
        a.recycle();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = Math.max(0, max);
        // Shrinking max below progress pulls progress down and notifies with fromUser false.
        if (progress > this.max) {
            update(this.max, false, true);
        }
        // Redraws even when progress stays, because the same progress now sits at a different
        // fraction.
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Moves to progress at once; the listener hears fromUser false. */
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /** Moves to progress, gliding there in 300ms when animate is set. */
    public void setProgress(int progress, boolean animate) {
        // Stops any earlier glide so two animators never fight over progress.
        if (animator != null) {
            animator.cancel();
        }
        // Before layout nothing visible would move, so the value is set at once.
        if (!animate || !isLaidOut()) {
            update(progress, false, true);
            return;
        }
        // Glides from the current progress to the target.
        animator = ValueAnimator.ofInt(this.progress, progress).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through update, so the listener hears every step with fromUser
                // false.
                update((Integer) animation.getAnimatedValue(), false, true);
            }
        });
        animator.start();
    }

    /** Moves to progress without telling the listener. */
    public void setProgressInner(int progress) {
        update(progress, false, false);
    }

    private void update(int value, boolean fromUser, boolean notify) {
        // Clamps and ignores repeats, e.g. with max 100 a value of 130 becomes 100, and if
        // progress is already 100 no redraw or callback happens.
        value = Math.max(0, Math.min(max, value));
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (notify && listener != null) {
            listener.onProgressChanged(this, value, fromUser);
        }
    }

    public void setProgressDrawable(Drawable drawable) {
        progressDrawable = drawable;
        if (drawable != null) {
            // Gives the new drawable the current state so its pressed or disabled look is right at
            // once.
            drawable.setState(getDrawableState());
        }
        invalidate();
    }

    /** A thumb drawable drawn at its own size in place of the round thumb. */
    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        if (thumb != null) {
            thumb.setState(getDrawableState());
        }
        invalidate();
    }

    public void setThumbColor(int color) {
        setThumbColor(ColorStateList.valueOf(color));
    }

    /** Colours the round thumb by state; null hides it. */
    public void setThumbColor(ColorStateList color) {
        // Used only while no thumb drawable is set.
        thumbColor = color;
        invalidate();
    }

    public void setThumbOverlayColor(ColorStateList color) {
        setThumbColor(color);
    }

    /** Colour of the value drawn on the thumb (see setRange). */
    public void setOverlayTextColor(int color) {
        overlayTextColor = color;
        invalidate();
    }

    /** Shows on the thumb the value of the progress mapped onto min..max (e.g. -15..15 dB). */
    public void setRange(int min, int max) {
        rangeMin = min;
        rangeMax = max;
        invalidate();
    }

    private boolean isVertical() {
        // A square view counts as horizontal.
        return getHeight() > getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base size is the thumb's diameter or the thumb drawable's larger side. The view asks
        // for four times that in width and one time in height, plus padding, and resolveSize keeps
        // within the parent's limits.
        int size = Math.max(thumbRadius * 2, thumb == null ? 0 : Math.max(thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()));
        setMeasuredDimension(resolveSize(size * 4 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        if (progressDrawable != null) {
            progressDrawable.setState(state);
        }
        if (thumb != null) {
            thumb.setState(state);
        }
        invalidate();
    }

    /** The track runs between the padding, inset by the thumb radius at both ends. */
    private void layoutTrack() {
        int left = getPaddingLeft(), top = getPaddingTop();
        int right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        int cx = (left + right) / 2, cy = (top + bottom) / 2;
        if (isVertical()) {
            // Inset by thumbRadius so a thumb at either end stays inside the padding. Halves are
            // split so odd widths keep their size, e.g. trackSize 5 gives 2 before and 3 after the
            // centre.
            track.set(cx - trackSize / 2, top + thumbRadius, cx + (trackSize + 1) / 2, bottom - thumbRadius);
        } else {
            track.set(left + thumbRadius, cy - trackSize / 2, right - thumbRadius, cy + (trackSize + 1) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean vertical = isVertical();
        layoutTrack();
        int cx = track.centerX(), cy = track.centerY();
        // A max of 0 gives fraction 0 and avoids dividing by zero.
        float fraction = max <= 0 ? 0 : progress / (float) max;
        // The pixel where the fill ends, e.g. a horizontal track at left 14 and 200 wide with
        // progress 25 of 100 gives 64; vertically the fill grows up from the bottom.
        int end = vertical ? (int) (track.bottom - fraction * track.height()) : (int) (track.left + fraction * track.width());
        if (progressDrawable != null) {
            Drawable background = progressDrawable, fill = null;
            // A layered drawable is split into background and progress layers. Without a progress
            // layer the whole drawable is drawn as background and no fill is drawn.
            if (progressDrawable instanceof LayerDrawable) {
                LayerDrawable layers = (LayerDrawable) progressDrawable;
                fill = layers.findDrawableByLayerId(android.R.id.progress);
                if (fill != null) {
                    background = layers.findDrawableByLayerId(android.R.id.background);
                }
            }
            if (background != null) {
                background.setBounds(track);
                background.draw(canvas);
            }
            if (fill != null) {
                fill.setBounds(track);
                // The fill draws at full level and the clip below shows only the part up to end,
                // instead of relying on level scaling.
                fill.setLevel(10000);
                canvas.save();
                if (vertical) {
                    canvas.clipRect(track.left, end, track.right, track.bottom);
                } else {
                    canvas.clipRect(track.left, track.top, end, track.bottom);
                }
                fill.draw(canvas);
                canvas.restore();
            }
        }
        // The thumb sits at the end of the fill, centred across the track.
        int x = vertical ? cx : end, y = vertical ? end : cy;
        if (thumb != null) {
            // Half the intrinsic size on each side centres the drawable on the thumb point.
            int w = thumb.getIntrinsicWidth() / 2, h = thumb.getIntrinsicHeight() / 2;
            thumb.setBounds(x - w, y - h, x + w, y + h);
            thumb.draw(canvas);
        } else if (thumbColor != null) {
            paint.setColor(thumbColor.getColorForState(getDrawableState(), thumbColor.getDefaultColor()));
            // Pressed thumbs draw at full radius, others at 80%.
            canvas.drawCircle(x, y, isPressed() ? thumbRadius : thumbRadius * 0.8f, paint);
        }
        if (rangeMin != rangeMax) {
            paint.setColor(overlayTextColor);
            // Maps the fraction onto the range, e.g. -15..15 with progress 75 of 100 gives -15 +
            // round(22.5) = 8.
            String text = String.valueOf(rangeMin + Math.round((rangeMax - rangeMin) * fraction));
            // Shifting by half of ascent plus descent centres the text vertically on the thumb.
            canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Not consuming lets a disabled bar's touches go to the views behind it.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // Seeks on touch down too, so a tap moves the thumb.
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real release seeks to the final position; a cancel leaves progress where
                // the last move put it.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    trackTouch(event);
                }
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                // Other actions of the gesture are consumed so the stream stays with this view.
                return true;
        }
    }

    private void trackTouch(MotionEvent event) {
        layoutTrack();
        // A track with no length would divide by zero, so the touch is ignored.
        if (isVertical() ? track.height() <= 0 : track.width() <= 0) {
            return;
        }
        // May fall outside 0..1 when the finger is past an end; it is clamped below. Vertically it
        // is measured up from the bottom.
        float fraction = isVertical() ? (track.bottom - event.getY()) / track.height() : (event.getX() - track.left) / track.width();
        if (animator != null) {
            animator.cancel();
        }
        // Rounds to the nearest step, e.g. fraction 0.456 with max 200 gives 91.2, then 91.
        update(Math.round(Math.max(0f, Math.min(1f, fraction)) * max), true, true);
    }
}
